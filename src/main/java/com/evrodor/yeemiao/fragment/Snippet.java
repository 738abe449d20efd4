/*
 * Holds an empty main entry point that does nothing.
 */
package com.evrodor.yeemiao.fragment;

public class Snippet
{
    public static void main(String[] args)
    {
    }
}
