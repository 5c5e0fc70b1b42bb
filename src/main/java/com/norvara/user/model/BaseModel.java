/*
 * Empty common supertype for the model classes in this package tree.
 */
package com.norvara.user.model;

public class BaseModel {

}
