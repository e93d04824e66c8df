// Stand-in for Firebase Dynamic Links. createDynamicLink() gives the builder of long links;
// getDynamicLink(intent) reads the `link` parameter back from the intent's long link (or from
// the long link behind a short link made in this process); no link gives a null result.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {
	private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

	private final Map<String, Uri> shortLinks = new HashMap<String, Uri>();

	public static FirebaseDynamicLinks getInstance() {
		return INSTANCE;
	}

	public DynamicLink.Builder createDynamicLink() {
		return new DynamicLink.Builder();
	}

	synchronized ShortDynamicLink shorten(String prefix, Uri longLink) {
		String code = Integer.toString(longLink.toString().hashCode() & 0x7fffffff, 36);
		Uri shortLink = Uri.parse(prefix + "/" + code);
		shortLinks.put(shortLink.toString(), longLink);
		return new ShortDynamicLink(shortLink);
	}

	public synchronized Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
		Uri data = intent == null ? null : intent.getData();
		if (data != null && shortLinks.containsKey(data.toString())) {
			data = shortLinks.get(data.toString());
		}
		String link = null;
		if (data != null && data.isHierarchical()) {
			link = data.getQueryParameter("link");
		}
		return new ActivityFreeTask<PendingDynamicLinkData>(Tasks.forResult(link == null ? null : new PendingDynamicLinkData(Uri.parse(link))));
	}
}
