/*
 * Builds service exceptions and errors. An IccException is first wrapped in a GDServiceError,
 * whose code and message then form the exception.
 */
package com.solmetro.gd.icc;

import com.solmetro.gt.icc.IccException;

public final class GDServiceErrorHandler
{

  public final GDServiceException createServiceException(GDServiceErrorCode errorCode, String message)
  {
    return new GDServiceException(errorCode, message);
  }

  public final GDServiceException createServiceException(IccException iccException)
  {
    GDServiceError serviceError = new GDServiceError(iccException);
    return new GDServiceException(serviceError.getErrorCode(), serviceError.getMessage());
  }

  public final GDServiceError createServiceError(GDServiceErrorCode errorCode, String message)
  {
    return new GDServiceError(errorCode, message);
  }
}
