package sb.view.cliente

/**
 * Listener que tem como objetivo imprimir o stackTrace da [Exception] ocorrida
 */
private object PrintStackTraceExceptionListener: (Exception)->Unit
{
    override fun invoke(e: Exception) {
        // Only prints the stack trace; the exception is not rethrown or reported elsewhere.
        e.printStackTrace()
    }
}
