/*
 * Contract for request objects that expose their whole content as one XML string.
 */
package sb.interfaces

interface MaxiPagoRequestObject {
    val asXMLString: String
}
