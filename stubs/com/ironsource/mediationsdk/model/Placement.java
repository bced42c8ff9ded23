// Stand-in for the ironSource ad SDK (served by no registry): only what IronSourceUtil calls.
package com.ironsource.mediationsdk.model;

/** The placement a rewarded video was shown for. */
public class Placement {
}
