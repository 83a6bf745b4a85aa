/*
 * One ingredient row: name, count text and a checked flag.
 */
package app.cookbook.dialog

class Ingredient(var name: String = "", var count: String = "", var checked: Boolean = false)
