package sb.core.view;

import android.view.View;

/**
 * Holds an icon, an optional colour and a click action for one floating button entry. The fields
 * are fixed once built.
 */
class FabInfo {

    private int drawableId;
    private View.OnClickListener clickListener;
    private Integer backgroundColor;

    /**
     * @param backgroundColor A cor pode ser mantida nula, caso seja definido 'null' a cor padrão será utilizada, porém esta
     *                        informação não pode ser acessada no momento em que esta classe é acionada.
     *                        A cor padrão dependerá da implementação realizada.
     */
    public FabInfo(int drawableId, Integer backgroundColor, View.OnClickListener clickListener) {
        this.drawableId = drawableId;
        this.clickListener = clickListener;
        this.backgroundColor = backgroundColor;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

}
