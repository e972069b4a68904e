package sb.cartao

// Callback sem efeito.
internal object SalvarCartaoMaxipagoNoop : () -> Unit {
    /**
     * Used where a callback is required but nothing should happen on completion.
     */
    override fun invoke() {}
}
