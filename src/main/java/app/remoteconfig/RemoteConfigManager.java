package app.remoteconfig;

import app.analytics.Analytics;
import app.analytics.AnalyticsPolicy;
import app.analytics.CommonRemoteConfig;
import app.analytics.DynamicLinkHandler;
import app.analytics.DynamicLinkProvider;
import app.analytics.EventListener;
import app.analytics.RemoteConfigSource;
import app.core.AppFacade;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** A class to manage all communication between the {@link CommonRemoteConfig} instance and the
 * firebase remote config service. For this, an implementation of the {@link RemoteConfigSource}
 * interface is provided, that can be used by the {@link CommonRemoteConfig} class.
 */
public class RemoteConfigManager implements RemoteConfigSource, DynamicLinkProvider, EventListener
{
    //The firebase remote config instance
    public FirebaseRemoteConfig remoteConfig;
    //True if no fetch has happened yet
    public boolean fetchPending = false;
    //The application context
    public Context context;
    //The source that decides, whether analytics is enabled
    public AnalyticsPolicy policy;
    /** Initializes the remote config manager. This will setup the specified default key-value pairs.
     *
     * @param defaults The default key-value pairs from remote config defaults
     * @param context The current application context
     * */
    public RemoteConfigManager(Map<String, Object> defaults, AnalyticsPolicy policy,
                               Context context)
    {
        // Order matters here: policy and context are stored first, then setDefaults() runs
        // initRemoteConfig(), which hands this instance to CommonRemoteConfig and starts the chain
        // defaults, then settings, then fetch, then activate.
        this(policy, context);
        setDefaults(defaults);
    }

    //Initializes the instance of this remote config manager
    public RemoteConfigManager(AnalyticsPolicy policy, Context context)
    {
        this.context = context;
        this.policy = policy;
    }

    /** Creates a new instance of this remote config manager and registers it to the dynamic links.
     *
     * @param defaults The default key-value pairs from remote config defaults
     * @param dlink The dynamic links used to handle uris
     * @param context The application context
     */
    public static void create(Map<String, Object> defaults, DynamicLinkHandler dlink,
                              AnalyticsPolicy policy, Context context)
    {
        // The new manager is set up with its defaults before it is registered.
        register(new RemoteConfigManager(defaults, policy, context), dlink);
    }

    //Registers the manager to the dynamic links and as the analytics event listener
    public static void register(RemoteConfigManager manager,
                                DynamicLinkHandler dlink)
    {
        // The same instance serves both as the dynamic link provider and as the analytics event
        // listener.
        DynamicLinkHandler.setup(manager, dlink);
        Analytics.setListener(manager);
    }

    //Initializes firebase remote configs
    public final void initRemoteConfig()
    {
        // The instance is handed to CommonRemoteConfig before remoteConfig is assigned.
        // remoteConfig stays null until this method runs, and the two-argument constructor never
        // calls it, so the getters below need setDefaults() or initRemoteConfig() to have run
        // first.
        CommonRemoteConfig.initialize(this);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // fetchPending is true only when Firebase reports that no fetch has happened yet.
        if(remoteConfig.getInfo().getLastFetchStatus() != FirebaseRemoteConfig.LAST_FETCH_STATUS_NO_FETCH_YET)
            fetchPending = false;
        else
            fetchPending = true;
    }

    //Sets the default key-value pairs to remote config
    public final void setDefaults(Map<String, Object> defaults)
    {
        //First initialize remote config
        initRemoteConfig();
        //Then set the defaults
        remoteConfig.setDefaultsAsync(defaults)
                .addOnSuccessListener(
                        new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // Settings are applied only after the defaults were set
                                // successfully.
                                onDefaultsSet(RemoteConfigManager.this);
                            }
                        }).addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Every failure or cancel path in the chain still calls
                                // CommonRemoteConfig.activate(). Each run of the chain therefore
                                // ends in exactly one such call, whatever the outcome.
                                CommonRemoteConfig.activate();
                                AppFacade.log("Failed to set remote config defaults!");
                                e.printStackTrace();
                            }
                        }).addOnCanceledListener(
                        new OnCanceledListener() {
                            @Override
                            public void onCanceled() {
                                CommonRemoteConfig.activate();
                                AppFacade.log("Remote config fetch was canceled!");
                            }
                        });
    }

    public void logAnalyticsEvent(String name, Hashtable<Analytics.EventParam, Object> params)
    {
        if(policy.isEnabled())
        {
            if(params != null)
            {
                if(policy.isEnabled())
                {
                    Bundle data = new Bundle();
                    Iterator<Analytics.EventParam> it = params.keySet().iterator();
                    while(it.hasNext())
                    {
                        Analytics.EventParam param = it.next();
                        Object val = params.get(param);
                        // Hashtable rejects null values, so val is never null here. Every value is
                        // sent as a string, so an Integer 5 becomes "5".
                        data.putString(param.getName(), val.toString());
                    }
                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
                    analytics.logEvent(name, data);
                }
            }
            else
            {
                // A null map still logs the event, just without parameters.
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
                analytics.logEvent(name, null);
            }
        }
    }

    //Called once default values have been set on the remote config instance. After setting the default
    // values, the remote config object needs to be configured for debug or release
    public static void onDefaultsSet(RemoteConfigManager conf)
    {
        conf.applySettings();
    }

    //Applies the appropriate settings for debug or release mode
    public final void applySettings()
    {
        // In debug mode this logs the values before any fetch, meaning the defaults or the last
        // activated values. The minimum fetch interval set below is 30 seconds in debug and 1800
        // seconds (30 minutes) in release.
        if(AppFacade.isDebug())
        {
            AppFacade.log("Old remote config values are: ");
            Map<String, FirebaseRemoteConfigValue> map = remoteConfig.getAll();
            Iterator<String> it = map.keySet().iterator();
            while(it.hasNext())
            {
                String key = it.next();
                FirebaseRemoteConfigValue value = map.get(key);
                AppFacade.log(key + " = " + value.asString());
            }
        }
        //Create the remote config settings
        FirebaseRemoteConfigSettings settings =
                new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds((AppFacade.isDebug()) ? 30 : 1800)
                        .build();
        //And apply them to the remote config instance
        remoteConfig.setConfigSettingsAsync(settings).addOnSuccessListener(
                new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // A fetch starts only after the settings were applied successfully.
                        onSettingsApplied(RemoteConfigManager.this);
                    }
                }).addOnFailureListener(
                new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        CommonRemoteConfig.activate();
                        AppFacade.log("Failed to set remote config settings!");
                        e.printStackTrace();
                    }
                }).addOnCanceledListener(
                new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        CommonRemoteConfig.activate();
                        AppFacade.log("Setting remote config settings was canceled!");
                    }
                });
    }

    //Called once remote config settings have successfully been applied to the remote config instance.
    // In response to this, this method will now fetch new values from the firebase remote configs server.
    public static void onSettingsApplied(RemoteConfigManager conf)
    {
        conf.fetchConfig();
    }

    /** Fetches new config values from the firebase remote configs server. If successful, the
     * activation of the configs is started. If the previous step was successful also, configs have
     * now been successfully activated. In any of those cases, successful or not, the manager will
     * call the corresponding callback of the {@link CommonRemoteConfig} instance.
     */
    public final void fetchConfig()
    {
        //Fetch new config values from the server. In debug mode, these should be fetched every 30 seconds,
        // in release mode, the fetch interval should be 30 minutes
        remoteConfig.fetch((AppFacade.isDebug()) ? 30 : 1800)
                .addOnSuccessListener(new OnSuccessListener<Void>()
                {
                    @Override
                    public void onSuccess(Void aVoid)
                    {
                        //Once the new values have been successfully fetched, activate them
                        AppFacade.log("Fetched new remote config values from server. Activating now...");
                        // The Boolean result says whether new values were activated. It is
                        // ignored, so CommonRemoteConfig.activate() runs even when nothing
                        // changed.
                        remoteConfig.activate().addOnSuccessListener(new OnSuccessListener<Boolean>()
                        {
                            @Override
                            public void onSuccess(Boolean aBoolean)
                            {
                                CommonRemoteConfig.activate();
                                AppFacade.log("Activated new remote config values!");
                                if(AppFacade.isDebug())
                                {
                                    AppFacade.log("New remote config values are: ");
                                    Map<String, FirebaseRemoteConfigValue> map = remoteConfig.getAll();
                                    Iterator<String> it = map.keySet().iterator();
                                    while(it.hasNext())
                                    {
                                        String key = it.next();
                                        FirebaseRemoteConfigValue value = map.get(key);
                                        AppFacade.log(key + " = " + value.asString());
                                    }
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener()
                        {
                            @Override
                            public void onFailure(@NonNull Exception e)
                            {
                                CommonRemoteConfig.activate();
                                AppFacade.log("Failed to activate remote config!");
                                e.printStackTrace();
                            }
                        }).addOnCanceledListener(new OnCanceledListener()
                        {
                            @Override
                            public void onCanceled()
                            {
                                CommonRemoteConfig.activate();
                                AppFacade.log("Remote config fetch was canceled!");
                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                CommonRemoteConfig.activate();
                AppFacade.log("Failed to fetch remote config from server!");
                e.printStackTrace();
            }
        }).addOnCanceledListener(new OnCanceledListener()
        {
            @Override
            public void onCanceled()
            {
                CommonRemoteConfig.activate();
                AppFacade.log("Remote config fetch was canceled!");
            }
        });
    }

    //Methods for uri and remote config value access
    @Override
    public String getQuery(Object target)
    {
        return ((Uri)target).getQuery();
    }

    @Override
    public Set<String> getParameterNames(Object target)
    {
        // Android throws UnsupportedOperationException here for opaque URIs such as "mailto:x".
        return ((Uri)target).getQueryParameterNames();
    }

    @Override
    public long getLong(CommonRemoteConfig.RemoteConfigKey key)
    {
        // If a key has no default and no fetched value, Firebase returns its static default of 0.
        return remoteConfig.getLong(key.getName());
    }

    @Override
    public boolean getBoolean(CommonRemoteConfig.RemoteConfigKey key)
    {
        // A key with no default and no fetched value yields false.
        return remoteConfig.getBoolean(key.getName());
    }

    @Override
    public String getUrl(Object target)
    {
        // Returns the whole URI string, scheme and query included.
        return ((Uri)target).toString();
    }

    @Override
    public String getParameter(Object target, String key)
    {
        // Returns null when the query has no parameter with this key.
        return ((Uri)target).getQueryParameter(key);
    }

    @Override
    public String getString(CommonRemoteConfig.RemoteConfigKey key)
    {
        return remoteConfig.getString(key.getName());
    }

    @Override
    public String getAction(Object target)
    {
        return ((Uri)target).getLastPathSegment();
    }

    //End of methods for uri and remote config value access

    //Now implementing EventListener interface
    @Override
    public void onEvent(Analytics.EventType event, Hashtable<Analytics.EventParam, Object> data)
    {
        // Events pass through the same policy check as direct calls to logAnalyticsEvent().
        logAnalyticsEvent(event.getName(), data);
    }
    //Now done with implementing EventListener interfaces
}
