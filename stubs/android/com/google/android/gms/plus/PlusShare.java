/*
 * Stand-in for Google Play services' Google+ sharing, a sign-in service that no registry serves.
 * Its builder makes a plain ACTION_SEND intent of the text and link, which any sharing app can take.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {
	public static class Builder {
		private final Intent intent = new Intent(Intent.ACTION_SEND);
		private String text = "";

		public Builder(Context context) {
		}

		public Builder setType(String type) {
			intent.setType(type);
			return this;
		}

		public Builder setText(CharSequence text) {
			this.text = String.valueOf(text);
			return this;
		}

		/**
		 * Call after setText, which drops an earlier link.
		 */
		public Builder setContentUrl(Uri url) {
			text = text + " " + url;
			return this;
		}

		public Intent getIntent() {
			return intent.putExtra(Intent.EXTRA_TEXT, text);
		}
	}
}
