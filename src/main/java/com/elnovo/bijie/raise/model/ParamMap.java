package com.elnovo.bijie.raise.model;

import java.io.Serializable;

/**
 * 项目里的 paramMap，没有用到的字段
 */
public class ParamMap implements Serializable {
}
