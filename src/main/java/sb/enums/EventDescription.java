/*
 * Nine event constants; only their names and order carry meaning.
 */
package sb.enums;

public enum EventDescription {
    SCROLL_TO_TOP,
    PERFIL_USUARIO,
    AFTER_LOAD_PRODUTOFAVORITO,
    RELOAD_LOCAL,
    VALIDATE,
    VALIDATE_RESPONSE,
    VOICE_RESULT,
    KEYBOARD_STATUS,
    FAVORITO_STATUS,
}
