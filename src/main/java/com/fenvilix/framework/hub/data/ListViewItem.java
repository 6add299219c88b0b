/*
 * Describes one entry of a list menu: a title plus an optional URL, header or text-only flag,
 * nested sublist and command, with setters that return the item for chaining. Equality and hashing
 * use only the title, which is what lets Builder.add merge an item into an earlier one with the
 * same title by appending its sublist. Builder.loadXml parses an XML asset, and parseItems turns
 * each element child into an item according to its "type" attribute, recursing through ownItems
 * for sublists. Failures while reading the file make loadXml return null, while a failure on one
 * element drops just that item.
 */
package com.fenvilix.framework.hub.data;

import android.content.Context;

import com.fenvilix.framework.hub.interfaces.ICommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ListViewItem implements Serializable
{
    /**
     * The title is the item's identity for equals, hashCode and Builder merging, so it cannot
     * change after construction.
     */
    private final String    title;
    private String          url;
    private boolean         header;
    private boolean         textOnly;
    /**
     * Stays null until subList or addSubList sets it; getSubList hands out this live list, not a
     * copy.
     */
    private ArrayList<ListViewItem> subList;
    private ICommand        execute;

    public ListViewItem(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }

    public String getUrl()
    {
        return url;
    }

    public ListViewItem url(String url)
    {
        this.url = url;
        return this;
    }

    public boolean isHeader()
    {
        return header;
    }

    public ListViewItem header(boolean header)
    {
        this.header = header;
        return this;
    }

    public boolean isText()
    {
        return textOnly;
    }

    public ListViewItem text(boolean text)
    {
        this.textOnly = text;
        return this;
    }

    public ArrayList<ListViewItem> getSubList()
    {
        return subList;
    }

    /**
     * Replaces any existing sublist, unlike addSubList, which appends.
     */
    public ListViewItem subList(ArrayList<ListViewItem> subList)
    {
        this.subList = subList;
        return this;
    }

    /**
     * Ignores null and creates the list on first use; e.g. an item holding [x] given [y, z] ends
     * with [x, y, z].
     */
    public ListViewItem addSubList(ArrayList<ListViewItem> subList)
    {
        if (subList == null)
            return this;
        if (this.subList == null)
            this.subList = new ArrayList<>();
        this.subList.addAll(subList);
        return this;
    }

    public ICommand getExecute()
    {
        return execute;
    }

    public ListViewItem execute(ICommand execute)
    {
        this.execute = execute;
        return this;
    }

    @Override
    public int hashCode() {
        // Uses only the title, matching equals; a null title gives 21.
        return 21 + (title == null ? 0 : title.hashCode());
    }

    @Override
    public boolean equals(Object          obj)
    {
        // Two items are equal when they are the same class and have equal titles; URL, flags,
        // sublist and command are not compared.
        if     ((this == null) || (getClass() != obj.getClass()))
            return(false);
        return(getTitle().equals(((ListViewItem)obj).getTitle()));
    }

    public static class Builder
    {
        /**
         * Insertion order is kept, and add guarantees no two entries share a title.
         */
        ArrayList<ListViewItem> items = new ArrayList<>();

        public static ListViewItem listViewItem(String title)
        {
            return new ListViewItem(title);
        }

        public Builder addItems(ListViewItem... items)
        {
            for (ListViewItem item : items){
                add(item);
            }
            return this;
        }

        public Builder addTitledItems(String... titles)
        {
            for (String title : titles){
                add(listViewItem(title));
            }
            return this;
        }

        /**
         * indexOf relies on title equality: adding A with [x] then A with [y] leaves one A holding
         * [x, y], and the second A's URL, flags and command are discarded.
         */
        public Builder add(ListViewItem item)
        {
            if (item == null)
                return this;

            int index = items.indexOf(item);
            if (index >= 0)
                items.get(index).addSubList(item.getSubList());
            else
                items.add(item);
            return this;
        }

        public Builder add(List<ListViewItem> items)
        {
            if (items == null)
                return this;

            for (ListViewItem item : items){
                add(item);
            }
            return this;
        }

        /**
         * Returns the builder's own list, so later adds on the same builder change the result
         * already returned.
         */
        public ArrayList<ListViewItem> build()
        {
            return items;
        }

        /**
         * Opens the asset by name; if opening or parsing throws, doc stays null and null is
         * returned, otherwise a list that may be empty.
         */
        public List<ListViewItem> loadXml(Context context, String xmlFileName)
        {
            Document doc = null;
            InputStream stream = null;
            try {
                stream = context.getAssets().open(xmlFileName);
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                documentBuilderFactory.setExpandEntityReferences(false);
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                doc = documentBuilder.parse(stream);
            } catch (Exception ignore) {
            }
            finally {
                // The stream is closed in finally whether or not parsing succeeded.
                if (stream != null)
                    try {
                        stream.close();
                    }
                    catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
            }
            if (doc == null)
                return null;
            Element docEl = doc.getDocumentElement();
            Builder builder = new Builder();
            // Only the root's child nodes are parsed; the root element itself never becomes an
            // item.
            parseItems(docEl.getChildNodes(), builder);
            return builder.build();
        }

        /**
         * Non-element nodes such as text and comments are skipped; an element whose type matches
         * no case is dropped, and getAttribute gives an empty string when the attribute is
         * missing.
         */
        private void parseItems(NodeList nList, Builder items)
        {
            if (nList == null)
                return;

            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);
                if (nNode.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                try {
                    Element element = (Element) nList.item(temp);
                    String type = element.getAttribute("type");
                    // Takes the first descendant named "name" in document order; if there is none,
                    // item(0) is null and the exception below drops the element.
                    String name = element.getElementsByTagName("name").item(0).getTextContent();
                    switch (type) {
                        case "header":
                            items.add(listViewItem(name).header(true));
                            break;
                        case "url":
                            String url = element.getElementsByTagName("url").item(0).getTextContent();
                            items.add(listViewItem(name).url(url));
                            break;
                        case "exec":
                            String className = element.getElementsByTagName("class").item(0).getTextContent();
                            // Loads the named class and calls its no-argument constructor; a
                            // missing class or one not implementing ICommand throws, and the item
                            // is skipped.
                            ICommand command = (ICommand) Class.forName(className).newInstance();
                            items.add(listViewItem(name).execute(command));
                            break;
                        case "sublist":
                            Builder builder = new Builder();
                            // Only items that belong to this sublist are parsed here; items of a
                            // nested sublist stay inside that nested sublist.
                            parseItems(ownItems(element), builder);
                            items.add(listViewItem(name).subList(builder.build()));
                            break;
                    }
                } catch (Exception ignore) {
                }
            }
        }

        /**
         * getElementsByTagName returns every descendant "item", so each is walked upward until it
         * meets parent or another item, and only those reaching parent first are kept. E.g. for S
         * containing item A, which contains item B, A is kept while B stops at A.
         */
        private static NodeList ownItems(Element parent)
        {
            NodeList all = parent.getElementsByTagName("item");
            final ArrayList<Node> found = new ArrayList<>();
            for (int i = 0; i < all.getLength(); i++) {
                Node p = all.item(i).getParentNode();
                while (p != null && p != parent && !"item".equals(p.getNodeName()))
                    p = p.getParentNode();
                if (p == parent)
                    found.add(all.item(i));
            }
            // Wraps the gathered nodes as a NodeList for parseItems; indexes out of range return
            // null.
            return new NodeList() {
                public Node item(int index) { return index >= 0 && index < found.size() ? found.get(index) : null; }
                public int getLength() { return found.size(); }
            };
        }
    }
}
