// Stand-in for ironSource's Placement (com.ironsource.sdk:mediationsdk, not served): the rewarded placement; with no
// ad ever shown, none is made.
package com.ironsource.mediationsdk.model;

public class Placement {
}
