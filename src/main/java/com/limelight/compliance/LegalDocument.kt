package com.limelight.compliance

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.limelight.R

/**
 * A document LegalDocumentActivity shows, picked by the id in its "legal_document" extra. The
 * binding text is the published page CaijiLegalLinks opens, so the body names that page.
 */
enum class LegalDocument(
    val id: String,
    @StringRes private val titleRes: Int,
    private val url: String,
) {
    UserAgreement("user_agreement", R.string.user_agreement, "https://www.legal-docs.example/userAgreement.html"),
    PrivacyPolicy("privacy_policy", R.string.privacy_policy, "https://www.legal-docs.example/privacyPolicy.html"),
    ChildrenPrivacy("children_privacy", R.string.children_privacy_policy, "https://www.legal-docs.example/privacyChild.html"),
    MemberTerms("member_terms", R.string.member_terms_short, "https://www.legal-docs.example/VIPservice.html"),
    ;

    val title: String
        @Composable get() = stringResource(titleRes)

    val body: String
        @Composable get() = stringResource(R.string.legal_document_body, url)

    companion object {
        // A missing or unknown id falls back to the user agreement, the document every user accepts.
        fun fromId(id: String?): LegalDocument = entries.firstOrNull { it.id == id } ?: UserAgreement
    }
}
