package sb.interfaces

/**
 * Interface que indica sucesso ou falha no download de uma imagem.
 */
interface OnLoadImage {

    /**
     * Called when the image could not be downloaded.
     */
    fun onFail()

    /**
     * Called once the image has been downloaded.
     */
    fun onSuccess()

}
