package net.sf.jsqlparser.statement.select;

import java.util.List;

/**
 * An item of a WITH clause: a name, an optional item list and a select body.
 */
public class WithItem {

    private String name;
    private SelectBody selectBody;
    /**
     * Raw List, so its element type is not fixed here. Null means there is no list.
     */
    private List withItemList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the selectBody
     */
    public SelectBody getSelectBody() {
        return selectBody;
    }

    /**
     * @param selectBody
     *            the selectBody to set
     */
    public void setSelectBody(SelectBody selectBody) {
        this.selectBody = selectBody;
    }

    /**
     * @return the item list shown after the name
     */
    public List getWithItemList() {
        return withItemList;
    }

    /**
     * @param withItemList
     *            the item list to set
     */
    public void setWithItemList(List withItemList) {
        this.withItemList = withItemList;
    }

    @Override
    public String toString() {
        // Gives name, the optional list, then " AS (" body ")". A null name or body prints as
        // "null".
        return name + (withItemList != null ? " " + PlainSelect.getStringList(withItemList, true, true) : "")
                + " AS (" + selectBody + ")";
    }
}
