package com.solmetro.gd.icc;

import com.solmetro.gt.icc.IccException;

public final class GDServiceErrorHandler
{

  public final GDServiceException GDServiceException(GDServiceErrorCode paramGDServiceErrorCode, String paramString)
  {
    return new GDServiceException(paramGDServiceErrorCode, paramString);
  }

  /**
   * Converts through GDServiceError, so the exception carries that error's code and message, not
   * the IccException itself.
   */
  public final GDServiceException GDServiceException(IccException paramGDICCException)
  {
    GDServiceError localGDServiceError = new GDServiceError(paramGDICCException);
    return new GDServiceException(localGDServiceError.getErrorCode(), localGDServiceError.getMessage());
  }

  public final GDServiceError GDServiceError(GDServiceErrorCode paramGDServiceErrorCode, String paramString)
  {
    return new GDServiceError(paramGDServiceErrorCode, paramString);
  }
}
