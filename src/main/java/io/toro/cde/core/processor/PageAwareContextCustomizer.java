/*
 * Publishes a page's title, description and version to the context as a map under "page", with its
 * keys in that order. A missing document, head or meta, or a null value, gives an empty string, so
 * all three keys are always present as strings. destroyContext leaves the context as it is.
 */
package io.toro.cde.core.processor;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import io.toro.cde.core.page.Document;
import io.toro.cde.core.page.Page;

import java.util.LinkedHashMap;
import java.util.Map;

/** Publishes 'page' document model as context data */
public class PageAwareContextCustomizer implements ContextCustomizer {

  protected final Page page;

  public PageAwareContextCustomizer(Page page) {
    this.page = Preconditions.checkNotNull(page, "null Page");
  }

  @Override
  public void buildContext(Map<String, Object> context) {
    Document doc = page.getDocument();
    String docTitle = "";
    if (doc != null) {
      Document.Head head = doc.getHead();
      if (head != null) {
        docTitle = head.getTitle();
      }
    }

    Page.Meta meta = page.getMeta();
    String metaDesc = "";
    String metaVersion = "";
    if (meta != null) {
      metaDesc = meta.getDescription();
      metaVersion = meta.getVersion();
    }

    docTitle = Strings.nullToEmpty(docTitle);
    metaDesc = Strings.nullToEmpty(metaDesc);
    metaVersion = Strings.nullToEmpty(metaVersion);

    Map<Object, Object> map = new LinkedHashMap<>();
    map.put("title", docTitle);
    map.put("description", metaDesc);
    map.put("version", metaVersion);

    // Replaces any earlier "page" entry in the context.
    context.put("page", map);
  }

  @Override
  public void destroyContext(Map<String, Object> context) {
    // DO NOTHING
  }
}
