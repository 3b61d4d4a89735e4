// Stand-in for Firebase Dynamic Links, which no registry serves. The short link is the domain
// prefix and a code computed from the long link, so the same long link gives the same short link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class DynamicLink {

    public static class AndroidParameters {
        private final String packageName;

        AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static class Builder {
            private final String packageName;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    public static class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            Uri.Builder longLink = Uri.parse(domainUriPrefix).buildUpon().appendQueryParameter("link", String.valueOf(link));
            if (androidParameters != null)
                longLink.appendQueryParameter("apn", androidParameters.packageName);
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256")
                        .digest(longLink.build().toString().getBytes(StandardCharsets.UTF_8));
                // Firebase gets the short link from its service over the network. This stub makes
                // it at once instead, from the first eight bytes of the long link's SHA-256 in
                // base 36, so the returned task is already complete.
                final Uri shortLink = Uri.parse(domainUriPrefix + "/" + new BigInteger(1, Arrays.copyOf(digest, 8)).toString(36));
                return Tasks.forResult(new ShortDynamicLink() {
                    @Override
                    public Uri getShortLink() {
                        return shortLink;
                    }

                    @Override
                    public Uri getPreviewLink() {
                        return shortLink.buildUpon().appendQueryParameter("d", "1").build();
                    }
                });
            } catch (NoSuchAlgorithmException e) {
                return Tasks.forException(e);
            }
        }
    }
}
