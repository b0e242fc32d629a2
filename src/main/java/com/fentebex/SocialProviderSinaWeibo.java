/*
 * Declares a public class in this package with no members.
 */
package com.fentebex;

public class SocialProviderSinaWeibo 
{
}
