package sb.interfaces

import java.net.HttpURLConnection

import org.json.JSONArray
import org.json.JSONException

/**
 * Http connection util
 */
interface NetworkRequesterInterface {

    /**
     * Set the certificate directly
     * @param certificateString String with the certificate
     */
    fun setCertificate(certificateString: String)

    /**
     * Executes the request
     * @return JSONArray The result from the query
     */
    @Throws(JSONException::class)
    fun request(): JSONArray

    /**
     * Configures the request headers to be used in the request
     * @param connection the already open connection
     */
    fun setRequestHeaders(connection: HttpURLConnection)

    /**
     * Gets the post data as a JSONArray or JSONObject
     * @return Object The object containing the json
     */
    @Throws(JSONException::class)
    fun getPostDataAsJson(): Any

    /**
     * Gets the post data as a string
     * @return String The string containing the post data
     */
    fun getPostData(): String
}
