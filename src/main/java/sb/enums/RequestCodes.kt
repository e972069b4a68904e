package sb.enums

/****
 * Códigos tanto para ActivityForResult quanto requestCode para funcionalidades como QrCode etc...
 */
enum class RequestCodes(val code: Int) {
    /**
     * Codes only need to be distinct among the requests handled by the same screen.
     */
    CAMERA(10), GALLERY(20), GOOGLESIGNIN(30), TABTRANSITION(40)
}
