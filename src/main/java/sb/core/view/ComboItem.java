package sb.core.view;

/**
 * One entry of a combo (spinner): the id that is bound and the label that is shown.
 */
public class ComboItem {
	/**
	 * Typed as Object so any key fits. equals is not overridden, so two items with equal ids are
	 * still different objects.
	 */
	private Object id;
	private String label;

	public ComboItem() {
	}

	public ComboItem(Object id, String label) {
		this.id = id;
		this.label = label;
	}

	public Object getId() {
		return id;
	}

	public void setId(Object id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/** ArrayAdapter shows this text in the spinner. */
	@Override
	public String toString() {
		return label;
	}
}
