package app.cookbook.dialog

/**
 * id is the key the repository uses to match, replace and remove recipes.
 */
class Recipe(
    var id: Int = 0,
    var title: String? = "",
    var description: String? = "",
    var ingredients: List<Ingredient>? = null,
)
