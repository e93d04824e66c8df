// Stand-in for Firebase Dynamic Links' DynamicLink and its builders. buildDynamicLink() makes the
// long link from the builder's values: <domain prefix>/?link=<deep link>&amv=..&ibi=..&imv=..
// &isi=..&ius=..&st=..&sd=..&si=.. (empty values left out).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicLink {
	private final Uri uri;

	DynamicLink(Uri uri) {
		this.uri = uri;
	}

	public Uri getUri() {
		return uri;
	}

	public static class Builder {
		private Uri link;
		private String domainUriPrefix;
		private final Map<String, String> params = new LinkedHashMap<String, String>();

		Builder() {
		}

		public Builder setLink(Uri link) {
			this.link = link;
			return this;
		}

		public Builder setDomainUriPrefix(String prefix) {
			this.domainUriPrefix = prefix;
			return this;
		}

		public Builder setAndroidParameters(AndroidParameters p) {
			params.putAll(p.params);
			return this;
		}

		public Builder setIosParameters(IosParameters p) {
			params.putAll(p.params);
			return this;
		}

		public Builder setSocialMetaTagParameters(SocialMetaTagParameters p) {
			params.putAll(p.params);
			return this;
		}

		public DynamicLink buildDynamicLink() {
			if (domainUriPrefix == null || link == null) {
				throw new IllegalArgumentException("A link and a domain URI prefix are required");
			}
			Uri.Builder b = Uri.parse(domainUriPrefix + "/").buildUpon().appendQueryParameter("link", link.toString());
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() != null && !e.getValue().equals("")) {
					b.appendQueryParameter(e.getKey(), e.getValue());
				}
			}
			return new DynamicLink(b.build());
		}

		/** No link server here: the short link is the prefix and a code that FirebaseDynamicLinks resolves in this process. */
		public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
			try {
				// The suffix argument is ignored here, unlike Firebase, where it chooses between a
				// short and an unguessable path.
				return Tasks.forResult(FirebaseDynamicLinks.getInstance().shorten(domainUriPrefix, buildDynamicLink().getUri()));
			} catch (IllegalArgumentException e) {
				return Tasks.forException(e);
			}
		}
	}

	public static class AndroidParameters {
		final Map<String, String> params = new LinkedHashMap<String, String>();

		/**
		 * No apn parameter is added, unlike Firebase, whose no-argument builder puts the calling
		 * app's package name into the link.
		 */
		public static class Builder {
			private final AndroidParameters p = new AndroidParameters();

			public Builder setMinimumVersion(int version) {
				p.params.put("amv", String.valueOf(version));
				return this;
			}

			public AndroidParameters build() {
				return p;
			}
		}
	}

	public static class IosParameters {
		final Map<String, String> params = new LinkedHashMap<String, String>();

		public static class Builder {
			private final IosParameters p = new IosParameters();

			public Builder(String bundleId) {
				p.params.put("ibi", bundleId);
			}

			public Builder setMinimumVersion(String version) {
				p.params.put("imv", version);
				return this;
			}

			public Builder setAppStoreId(String id) {
				p.params.put("isi", id);
				return this;
			}

			public Builder setCustomScheme(String scheme) {
				p.params.put("ius", scheme);
				return this;
			}

			public IosParameters build() {
				return p;
			}
		}
	}

	public static class SocialMetaTagParameters {
		final Map<String, String> params = new LinkedHashMap<String, String>();

		public static class Builder {
			private final SocialMetaTagParameters p = new SocialMetaTagParameters();

			public Builder setTitle(String title) {
				p.params.put("st", title);
				return this;
			}

			public Builder setDescription(String description) {
				p.params.put("sd", description);
				return this;
			}

			public Builder setImageUrl(Uri url) {
				p.params.put("si", url == null ? null : url.toString());
				return this;
			}

			public SocialMetaTagParameters build() {
				return p;
			}
		}
	}
}
