/*
 * Keeps one process-wide, insertion-ordered map from string keys to ServiceHost entries.
 */
package com.norrolix.serviceviewer.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class TaskMetaData {
    public static Map<String, ServiceHost> hostMap = new LinkedHashMap<>();
}
