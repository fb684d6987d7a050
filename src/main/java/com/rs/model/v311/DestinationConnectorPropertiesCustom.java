package com.rs.model.v311;

import java.util.Map;

import com.rs.model.MigratorClassInfoCustom;

/**
 * Queue and retry settings shared by destination connectors. For 3.0.2 the element is renamed
 * queueConnectorProperties and validateResponse, includeFilterTransformer, resourceIds and
 * queueBufferSize are dropped; 3.1.1 keeps only validateResponse of those.
 */
public class DestinationConnectorPropertiesCustom extends MigratorClassInfoCustom {
  private boolean rotate;
  private int retryCount;
  private int retryIntervalMillis;
  private boolean includeFilterTransformer;
  private boolean validateResponse;
  private Map<String, String> resourceIds;
  private int queueBufferSize;

  public boolean isRotate() {
    return rotate;
  }

  public int getRetryCount() {
    return retryCount;
  }

  public int getRetryIntervalMillis() {
    return retryIntervalMillis;
  }
}
