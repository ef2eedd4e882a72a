// Stand-in for Facebook Audience Network (Ad): any ad of the network.
package com.facebook.ads;

public interface Ad {
}
