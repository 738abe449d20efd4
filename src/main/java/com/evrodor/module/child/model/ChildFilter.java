/*
 * Plain holder for child filter criteria: a code, a name and a list of ids.
 */
package com.evrodor.module.child.model;

import java.util.List;

public class ChildFilter {

    public String code;

    public String name;

    public List<Integer> ids;

}
