/*
 * Holds the credentials, a PEM certificate and the base URLs of the remote services. Each host
 * function first asks backendHost for a configured base URL. If there is one, it appends a fixed
 * path to it. Otherwise it chooses between a production and a test address using inProduction.
 */
package sb.utils

object Security {
    /**
     * user and password are compile-time constants, so their values are inlined wherever they are
     * referenced.
     */
    const val user = "USER_PLACEHOLDER"
    const val password = "PASSWORD_PLACEHOLDER"
    /**
     * Nothing here sets this, so without backend.host every host function below returns its test
     * address.
     */
    private var inProduction: Boolean = false

    /**
     * The raw string keeps the PEM line breaks, and it must stay a single certificate block to be
     * parsed as one X.509 certificate.
     */
    const val certificate = """-----BEGIN CERTIFICATE-----
MIIGZjCCBU6gAwIBAgIME//nE+vqwmw1WP0QMA0GCSqGSIb3DQEBCwUAMEwxCzAJ
BgNVBAYTAkJFMRkwFwYDVQQKExBHbG9iYWxTaWduIG52LXNhMSIwIAYDVQQDExlB
bHBoYVNTTCBDQSAtIFNIQTI1NiAtIEcyMB4XDTE5MDgwMjIxMDIwMloXDTIxMDcy
OTIwNTIyNFowPjEhMB8GA1UECxMYRG9tYWluIENvbnRyb2wgVmFsaWRhdGVkMRkw
FwYDVQQDDBAqLmd1YXJhbnkuY29tLmJyMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8A
MIIBCgKCAQEAuCxyZLblJOMLgnHq/uXU11Oj4t7wM7cK4uY0sYjoI6gPQcIE/CbJ
vkU6cuZiQ0SyrauuL7cwkNSO/nqB1jB8dc0E/yXYQ3wOXdonxPGdu0KklzApWcaH
5Woss36JVTOphdW/d++YS0h9aiuJXvKlnmBuMRu8E4Y7VGCM0iQMokkN5pZYmbdI
iKK+r4dpXiJEvLECGe4cEpIbBG96PmN3eNh3H55PMQEr2HSPW2FhTxc2J+cK2Ghj
tCL2TnIg+YCbVrnt9SOCUJf+/Z06im+nufY9Q3aGL4ZXPu1mUEUc7QUGjmYH6qxN
MdNkmei92PquaUaBqi72OTaLepkOe8Z6twIDAQABo4IDVDCCA1AwDgYDVR0PAQH/
BAQDAgWgMIGJBggrBgEFBQcBAQR9MHswQgYIKwYBBQUHMAKGNmh0dHA6Ly9zZWN1
cmUyLmFscGhhc3NsLmNvbS9jYWNlcnQvZ3NhbHBoYXNoYTJnMnIxLmNydDA1Bggr
BgEFBQcwAYYpaHR0cDovL29jc3AyLmdsb2JhbHNpZ24uY29tL2dzYWxwaGFzaGEy
ZzIwVwYDVR0gBFAwTjBCBgorBgEEAaAyAQoKMDQwMgYIKwYBBQUHAgEWJmh0dHBz
Oi8vd3d3Lmdsb2JhbHNpZ24uY29tL3JlcG9zaXRvcnkvMAgGBmeBDAECATAJBgNV
HRMEAjAAMD4GA1UdHwQ3MDUwM6AxoC+GLWh0dHA6Ly9jcmwyLmFscGhhc3NsLmNv
bS9ncy9nc2FscGhhc2hhMmcyLmNybDArBgNVHREEJDAighAqLmd1YXJhbnkuY29t
LmJygg5ndWFyYW55LmNvbS5icjAdBgNVHSUEFjAUBggrBgEFBQcDAQYIKwYBBQUH
AwIwHwYDVR0jBBgwFoAU9c3VPAhQ+WpPOreX2laD5mnSaPcwHQYDVR0OBBYEFD9i
78jlg8BW6+FJ+n2pp3DtwU5UMIIBgAYKKwYBBAHWeQIEAgSCAXAEggFsAWoAdgBc
3EOS/uarRUSxXprUVuYQN/vV+kfcoXOUsl7m9scOygAAAWxUI8CiAAAEAwBHMEUC
IQD+1G4DEJ+d6Z3rFCgNPeF/ByMOep/skhFWjgPJkjhg8wIgMdo/CyVWMlFvmN+J
JSzu21veyM4WuxrB7/QpCnYWziMAdwDuS723dc5guuFCaR+r4Z5mow9+X7By2IMA
xHuJeqj9ywAAAWxUI8GoAAAEAwBIMEYCIQCPoIcKWX/D1lH9cVpLsJL/lZzVUiK9
tdR5jYAsvLhYKQIhAI0F0otv/CiVLh9lFHCcECe6s86hC5/Og64B7/qc8Vl5AHcA
7sCV7o1yZA+S48O5G8cSo2lqCXtLahoUOOZHssvtxfkAAAFsVCPBNQAABAMASDBG
AiEAoeWURa+sz8CUc2BHHkNRSjC19RoODxhKc8g2qRqttFkCIQDYwe5RfZHBGeJm
F10Z6hSlH7kmbt16qVa8UtGvc18WLjANBgkqhkiG9w0BAQsFAAOCAQEAeD/clTIz
CUOZeLfnMTQ9svgMOlvWWFN/8UTw8oljA/fwzjkF8TZYXcqaUDTZxGpupeNGUi1+
Ldcbz+teJLmyLzyOcGHegN0pNp/o0alYC8yiu99U/RSgiZfpquBW8Pk0ClCtHq49
w2tteXoSBMWOSvt4HvF0Sn47TlQv/K805DOwlGTaQnt/Zv0+iewD1/SEggGIt/8N
b+QOptLJLyz35V0o6UB4WbB1kcA0ZUrN9+QkemSunVdZ1R2vNAnadFCB1oCOpzhc
BFm9CNAzjIIKA7mdA62UuzpuIXvBglCmrPt5JYJfSJyOqQE3e8ozaa+Fs2fUWOww
cWSg0pPjIHnOEg==
-----END CERTIFICATE-----"""

    /**
     * The config.properties key backend.host (e.g. http://127.0.0.1:8089), when set and not empty,
     * replaces the hosts below; without it the shipped hosts are used.
     */
    private fun backendHost(): String? = sb.core.foundation.SBApplication.getCompanyProfile()
        ?.getConfigProperty("backend.host")?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() }

    fun productionHost(service: String): String {
        // backendHost has already trimmed trailing slashes, so base B and service sale give
        // B/selfcheckout/sale with no doubled slash.
        backendHost()?.let { return "$it/selfcheckout/$service" }
        // The production address puts the service under /servico/, while the test and configured
        // addresses use /selfcheckout/.
        return if(inProduction) "https://service.store.example/servico/$service" else "https://wsteste.store.example/selfcheckout/$service"
    }

    fun maxiPagoProductionHost(): String {
        // The configured base gets the same /UniversalAPI/postXML path that both shipped hosts
        // use.
        backendHost()?.let { return "$it/UniversalAPI/postXML" }
        return if(inProduction) "https://api.maxipago.net/UniversalAPI/postXML" else "https://testapi.maxipago.net/UniversalAPI/postXML"
    }

    fun maxiPagoClientsProductionHost(): String {
        // This works like the function above, with /UniversalAPI/postAPI as the path instead.
        backendHost()?.let { return "$it/UniversalAPI/postAPI" }
        return if(inProduction) "https://api.maxipago.net/UniversalAPI/postAPI" else "https://testapi.maxipago.net/UniversalAPI/postAPI"
    }
}
