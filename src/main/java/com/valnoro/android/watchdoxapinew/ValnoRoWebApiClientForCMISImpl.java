package com.valnoro.android.watchdoxapinew;

import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;

/**
 * The web client that also reaches cloud connector (CMIS) and iManage workspaces: their workspace
 * and document calls go to /transient/workspace/{uuid} or /imanage/workspace/{uuid}, a document
 * being /documents/{URL-encoded path} there.
 */
public class ValnoRoWebApiClientForCMISImpl extends ValnoRoWebApiClientImpl {

	public ValnoRoWebApiClientForCMISImpl(String token, String server, String userAgent, boolean allowUntrustedSSL) {
		super(token, server, userAgent, allowUntrustedSSL);
	}

	private static String external(String workspaceId) {
		return (IManageUtil.isImanage(workspaceId) ? "/imanage/workspace/" : "/transient/workspace/") + workspaceId;
	}

	@Override
	protected String room(String roomId) {
		return ValnoroSdkCmis.isWorkspaceCmis(roomId) ? external(ValnoroSdkCmis.getWorkspaceCmisGuid(roomId)) : super.room(roomId);
	}

	@Override
	protected String document(String documentGuid) {
		if (!ValnoroSdkCmis.isDocumentCmis(documentGuid)) {
			return super.document(documentGuid);
		}
		return external(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(documentGuid)) + "/documents/" + enc(ValnoroSdkCmis.getPathFromGuid(documentGuid));
	}
}
