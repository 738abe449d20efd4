/*
 * Empty value class with no fields or methods of its own.
 */
package com.evrodor.module.base.model.vo;

public class VaccineKnowledgeInfo {
}
