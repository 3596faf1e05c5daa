package com.cuubonandroid.sugaredlistanimations;

/**
 * Stand-in for the list-animation library's scroll-speed listener, which no registry serves. The
 * app only names the type: BaseFragment.ListAdapter takes one and every caller passes null.
 */
public class SpeedScrollListener {
}
