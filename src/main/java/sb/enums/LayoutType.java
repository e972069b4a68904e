/*
 * Three layout choices: list, grid or fullscreen, with no attached data.
 */
package sb.enums;

public enum LayoutType {
    LIST,
    GRID,
    FULLSCREEN
}
