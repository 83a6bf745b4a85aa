package app.initializers;

import app.internal.util.Defaults;
import app.Component;

/**
 * 静态初始化
 */
public final class StaticInitializer extends Component {
    static {
        // Reading the field makes sure Defaults is initialized first
        Object unused = Defaults.VALUE;
        // Class initialization runs once, so this block runs once per class loader.
        Object unusedAgain = Defaults.VALUE;
    }
}
