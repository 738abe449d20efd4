package com.evrodor.module.base.model.vo;
public class SignInfo {}
