/*
 * Empty class with no fields or methods; instances carry no data.
 */
package com.evrodor.module.base.api.response.result;

public class ResultGrowRecord {
}
