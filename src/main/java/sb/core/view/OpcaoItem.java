package sb.core.view;

/**
 * A screen option (label and icon); aoSelecionarOpcao receives it when it is chosen.
 */
public class OpcaoItem {
	/**
	 * Both fields are final and fixed at construction; the label is a CharSequence, so styled text
	 * is kept.
	 */
	private final CharSequence label;
	private final int icone;

	public OpcaoItem(CharSequence label, int icone) {
		this.label = label;
		this.icone = icone;
	}
}
