package app.initializers;

import app.internal.util.Defaults;
import app.Component;

public final class DefaultInitializer extends Component {

    public static final DefaultInitializer INSTANCE;

    static {
        // Reading the field makes sure Defaults is initialized first
        Object unused = Defaults.VALUE;
        // INSTANCE is assigned only after the static block has read Defaults.VALUE.
        INSTANCE = new DefaultInitializer();
    }

    public static DefaultInitializer getInstance() {
        return INSTANCE;
    }
}
