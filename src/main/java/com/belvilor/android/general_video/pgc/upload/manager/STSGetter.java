package com.belvilor.android.general_video.pgc.upload.manager;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.belvilor.android.framework.store.model.STSData;

/**
 * Hands the OSS client the temporary credentials the server sent with the STS data.
 */
public class STSGetter extends OSSFederationCredentialProvider {

    private STSData stsData;

    public STSGetter(STSData stsData) {
        this.stsData = stsData;
    }

    @Override
    public OSSFederationToken getFederationToken() {
        return new OSSFederationToken(stsData.accessKeyId, stsData.accessKeySecret,
                stsData.securityToken, stsData.expiration);
    }
}
