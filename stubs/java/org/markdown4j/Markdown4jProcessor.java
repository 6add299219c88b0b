// Stand-in for the markdown4j library (org.markdown4j), which no registry serves. It hands the
// work to commonmark, which is on the class path.
package org.markdown4j;

import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

import java.io.IOException;

/**
 * Turns Markdown text into HTML.
 */
public class Markdown4jProcessor {

    public String process(String text) throws IOException {
        Node document = Parser.builder().build().parse(text);
        return HtmlRenderer.builder().build().render(document);
    }
}
