package com.valnoro.android.model;

import java.io.Serializable;

/**
 * Base of the app's own request and response models. Request bodies are written from the getters
 * of the subclass (see JSONMapper).
 */
public abstract class BaseModel implements Serializable {
}
