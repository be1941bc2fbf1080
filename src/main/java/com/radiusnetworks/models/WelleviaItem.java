package com.radiusnetworks.models;

import java.io.Serializable;

/**
 * 可序列化数据项的基类
 * 
 */
public abstract class WelleviaItem implements Serializable
{

}
