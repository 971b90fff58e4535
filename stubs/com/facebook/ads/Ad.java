// Stand-in for the Facebook Audience Network SDK (an ad service): an ad handed to callbacks.
package com.facebook.ads;

public interface Ad {
}
