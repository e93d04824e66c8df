/*
 * Turns an incoming link object into an application action. setup installs a DynamicLinkProvider,
 * which every static accessor forwards to, and a handler instance whose handleAction does the
 * work. Both are static fields, so calls before setup throw NullPointerException. processLink
 * reads the action name, maps it to a registered LinkAction, checks that the parameter names can
 * be read, and returns the handler's result. LinkAction and LinkParam register each instance in a
 * static list numbered from 1.
 */
package app.analytics;

import app.core.AppFacade;
import app.core.NamedIndexed;

import java.util.ArrayList;
import java.util.Set;

public abstract class DynamicLinkHandler implements DynamicLinkService {
    public static DynamicLinkHandler handler;

    public static DynamicLinkProvider provider;

    public static String getAction(Object link) {
        return provider.getAction(link);
    }

    public static String getUrl(Object link) {
        return provider.getUrl(link);
    }

    public static Set<String> getParameterNames(Object link) {
        return provider.getParameterNames(link);
    }

    public static String getQuery(Object link) {
        return provider.getQuery(link);
    }

    public static String getParameter(Object link, String key) {
        return provider.getParameter(link, key);
    }

    /**
     * Returns null in two cases the caller cannot tell apart. If the provider throws, the error is
     * reported through AppFacade and printed. If the parameter is absent, that is only printed in
     * debug builds.
     */
    public static String getRequiredParameter(Object link, LinkAction action, LinkParam param) {
        String value;
        try {
            value = getParameter(link, param.getName());
        } catch (Exception e) {
            if (AppFacade.isDebug()) {
                System.out.println("Dynamic link has invalid query: " + getQuery(link));
            }
            AppFacade.reportError(e);
            e.printStackTrace();
            return null;
        }
        if (value == null) {
            if (AppFacade.isDebug()){
                System.out.println("Dynamic link is missing a parameter. Action '" + action.getName() + "' "
                        + "must have a '" +  param.getName() + "' parameter");
            }
            return null;
        }
        return value;
    }

    public static boolean processLink(Object link) {
        String actionLabel = getAction(link);
        DynamicLinkHandler.LinkAction action = DynamicLinkHandler.LinkAction.fromName(actionLabel);
        if (action == null) {
            if (AppFacade.isDebug()) {
                System.out.println("Dynamic link has invalid action: " + actionLabel);
            }
            return false;
        }

        if (AppFacade.isDebug()) {
            System.out.println("Found action: " + action);
        }

        // The names are only printed, but if the provider throws here the error is still reported
        // and processLink returns false before the handler runs.
        Set<String> paramNames;
        try {
            paramNames = getParameterNames(link);
        } catch (Exception e) {
            if (AppFacade.isDebug()) {
                System.out.println("Dynamic link has invalid query: " + getQuery(link));
            }
            AppFacade.reportError(e);
            e.printStackTrace();
            return false;
        }
        if (AppFacade.isDebug()) {
            if (!paramNames.isEmpty()) {
                System.out.println("Found params: " + paramNames);
            } else {
                System.out.println("Link has no params");
            }
        }

        return handler.handleAction(link, action);
    }

    public static class LinkParam extends NamedIndexed {
        public static ArrayList<LinkParam> all = new ArrayList<>();

        public LinkParam(String name) {
            super(name, all.size() + 1);
            all.add(this);
        }
    }

    public static class LinkAction extends NamedIndexed {
        public static ArrayList<LinkAction> all = new ArrayList<>();

        public static LinkAction removeAds = new LinkAction("remove_ads");
        public static LinkAction restorePurchases = new LinkAction("restore_purchases");

        public static LinkAction resetLocalAnalytics = new LinkAction("reset_local_analytics");

        public LinkAction(String name) {
            super(name, all.size() + 1);
            all.add(this);
        }

        /**
         * Linear search of all in registration order: the first instance with an equal name wins,
         * and an unknown name gives null, which processLink turns into false.
         */
        public static LinkAction fromName(String name) {
            for (LinkAction l : all) {
                if (l.getName().equals(name)) {
                    return l;
                }
            }
            return null;
        }
    }

    public static void setup(DynamicLinkProvider provider, DynamicLinkHandler handler) {
        DynamicLinkHandler.provider = provider;
        DynamicLinkHandler.handler = handler;
    }
}
