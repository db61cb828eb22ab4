/*
 * Pairs a key with a value; every constructor just stores both fields, and the typed overloads
 * only narrow what a call site may pass.
 */
package com.torroren.avas.dtos;

public class FeatureConfig {
    public String key;
    public Object data;

    public FeatureConfig(String key, Boolean data){
        this.key = key;
        this.data = data;
    }
    public FeatureConfig(String key, Float data){
        this.key = key;
        this.data = data;
    }
    public FeatureConfig(String key, String data){
        this.key = key;
        this.data = data;
    }
    public FeatureConfig(String key, Integer data){
        this.key = key;
        this.data = data;
    }
    /**
     * Accepts any value, so data is not limited to the four typed forms.
     */
    public FeatureConfig(String key, Object data) {
        this.key = key;
        this.data = data;
    }

    public enum FeatureConfigKeys {
        FEATURE_1
    }
}
