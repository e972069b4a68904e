/*
 * Sends one HTTP or HTTPS request described by the public properties and returns the response body
 * as a JSONArray. Set httpMethod, host and endpoint before calling request. For POST, also set
 * params and serializationType. headers is optional. setCertificate, if it is called first, pins
 * HTTPS connections to one certificate. request opens the connection, applies the pinned socket
 * factory, headers and body, then reads the reply. It uses getPostDataAsJson or getPostData to
 * turn params into the body.
 */
package sb.utils

import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.KeyStore
import java.security.cert.CertificateFactory
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import sb.interfaces.NetworkRequesterInterface

class NetworkRequester: NetworkRequesterInterface {

    /**
     * Reading httpMethod, host or endpoint before they are set throws
     * UninitializedPropertyAccessException, so request needs all three assigned first.
     */
    lateinit var httpMethod: String
    lateinit var host: String
    /**
     * Optional: request checks isInitialized and adds no extra headers while this is unset.
     */
    lateinit var headers: HashMap<String, String>
    lateinit var endpoint: String
    /**
     * Holds a JSONArray, a JSONObject or a HashMap, and only the two post-data methods read it.
     */
    lateinit var params: Any
    /**
     * JSON selects getPostDataAsJson for the POST body; any other value selects form encoding
     * through getPostData.
     */
    lateinit var serializationType: SerializationType
    /**
     * Only setCertificate sets this to true, in the same call that initializes context, so context
     * is read only after it exists.
     */
    private var secure = false
    private lateinit var context: SSLContext

    // Builds an SSL context that trusts only the given certificate
    override fun setCertificate(certificateString: String) {
        val cf = CertificateFactory.getInstance("X.509")
        val caInput: InputStream = ByteArrayInputStream(certificateString.toByteArray())
        val certificate = cf.generateCertificate(caInput)

        val keyStoreType = KeyStore.getDefaultType()
        val keyStore = KeyStore.getInstance(keyStoreType)
        // load(null, null) creates an empty in-memory store, so the given certificate is its only
        // entry.
        keyStore.load(null, null)
        keyStore.setCertificateEntry("ca", certificate)

        val tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm()
        val tmf = TrustManagerFactory.getInstance(tmfAlgorithm)
        tmf.init(keyStore)

        this.context = SSLContext.getInstance("TLS")
        context.init(null, tmf.trustManagers, null)
        // This is set last, so a certificate that fails to parse throws before the requester
        // counts as pinned.
        this.secure = true
    }

    override fun request(): JSONArray {
        val url = URL("$host$endpoint")

        var urlConnection: HttpURLConnection
        // A plain http host (backend.host) skips the pinned certificate.
        urlConnection = if (secure && url.protocol == "https") {
            url.openConnection() as HttpsURLConnection
        }else{
            url.openConnection() as HttpURLConnection
        }
        // The socket factory is replaced only when a certificate is pinned; unpinned HTTPS uses
        // the platform's default trust.
        if(secure && urlConnection is HttpsURLConnection) {
            (urlConnection as HttpsURLConnection).sslSocketFactory = context.socketFactory
        }
        urlConnection.requestMethod = httpMethod
        // This 10000 ms limit covers connecting only; no read timeout is set here.
        urlConnection.connectTimeout = 10000

        if(this::headers.isInitialized) {
            setRequestHeaders(urlConnection)
        }

        if(httpMethod.uppercase() == "POST") {
            // doOutput must be true before outputStream is fetched, and the body is written and
            // closed before responseCode is read.
            urlConnection.doOutput = true
            val output: OutputStream = BufferedOutputStream(urlConnection.outputStream)
            val writer = BufferedWriter(OutputStreamWriter(output, "UTF-8"))
            writer.write(if(serializationType == SerializationType.JSON) getPostDataAsJson().toString() else getPostData())
            writer.flush()
            writer.close()
            output.close()
        }

        // Reading responseCode sends a request that has no body, such as GET, and waits for the
        // status.
        val status: Int = urlConnection.responseCode
        if(status == 200 || status == 201) {
            val response = StringBuilder()
            // forEachLine drops line breaks, so a multi-line body is joined into one string,
            // decoded with the platform default charset.
            BufferedReader(InputStreamReader(urlConnection.inputStream)).forEachLine { response.append(it); }
            println(response.toString())
            // A response that is not a JSON array gets wrapped into one
            return try {
                JSONArray(response.toString())
            }catch (e: JSONException) {
                // A body of {"a":1} is not an array and becomes [{"a":1}]; a body that is not JSON
                // at all throws here.
                JSONArray("[$response]")
            }
        }else {
            if(httpMethod == "POST") {
                val postData = if(serializationType == SerializationType.JSON) getPostDataAsJson().toString() else getPostData()
                println(postData)
            }
            println("$host$endpoint ${urlConnection.responseCode}")
            // Only the printed line shows the URL and status; the thrown Exception carries no
            // message.
            throw Exception()
        }
    }

    /**
     * setRequestProperty replaces any value already set under the same key.
     */
    override fun setRequestHeaders(httpURLConnection: HttpURLConnection) {
        for(key in headers) {
            httpURLConnection.setRequestProperty(key.key, key.value)
        }
    }

    /**
     * Iteration follows HashMap order, so the order of the pairs in the body is not fixed.
     */
    override fun getPostData(): String {
        val postData = params as HashMap<*, *>

        val postDataBuilder = StringBuilder()
        if(this::params.isInitialized) {
            var firstParam = true
            for (param in (params as HashMap<*, *>).entries) {
                if(!firstParam) {
                    postDataBuilder.append("&");
                }
                firstParam = false
                // Keys and values are URL-encoded before joining, e.g. {a=1, b=x y} gives
                // "a=1&b=x+y".
                postDataBuilder.append("${URLEncoder.encode(param.key.toString(), "UTF-8")}=${URLEncoder.encode(param.value.toString(), "UTF-8")}")
            }
        }

        return postDataBuilder.toString()
    }

    override fun getPostDataAsJson(): Any {
        // A HashMap is turned into one JSONObject inside a one-element array, e.g. {a=1} gives
        // [{"a":1}].
        return if(params is JSONArray) {
            params as JSONArray
        }else if(params is JSONObject) {
            params as JSONObject
        }else {
            JSONArray("[${JSONObject(params as HashMap<*, *>)}]")
        }
    }

    /**
     * type is a lowercase label, but request chooses by the constant, not by this string.
     */
    enum class SerializationType(val type: String) {
        RAW("raw"),
        JSON("json");
    }

}
