package app.analytics;

import java.util.Set;

/**
 * Reads parts of an opaque link object; DynamicLinkHandler forwards every static accessor here.
 */
public interface DynamicLinkProvider {
    String getAction(Object link);
    String getUrl(Object link);
    Set<String> getParameterNames(Object link);
    String getQuery(Object link);
    String getParameter(Object link, String key);
}
