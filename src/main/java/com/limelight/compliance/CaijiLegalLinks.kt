/*
 * Opens legal documents in an external viewer and turns their titles inside display text into
 * clickable links. annotate maps each known title to a document URL; the titles are both localized
 * resource strings and fixed literal variants. It builds one alternation regex from them and
 * attaches a clickable annotation over each match that calls open.
 */
package com.limelight.compliance

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import com.limelight.R

object CaijiLegalLinks {
    fun open(context: Context, url: String) {
        runCatching {
            // Any exception, such as no app being able to handle the URL, is caught and shown as a
            // short toast instead.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }.onFailure {
            Toast.makeText(context, R.string.legal_link_unavailable, Toast.LENGTH_SHORT).show()
        }
    }

    fun annotate(context: Context, text: String, styles: TextLinkStyles): AnnotatedString {
        // Insertion order is kept, but if a resource string equals another key, the later entry's
        // URL wins.
        val links = linkedMapOf(
            context.getString(R.string.privacy_policy) to "https://www.legal-docs.example/privacyPolicy.html",
            context.getString(R.string.user_agreement) to "https://www.legal-docs.example/userAgreement.html",
            context.getString(R.string.children_privacy_policy) to "https://www.legal-docs.example/privacyChild.html",
            context.getString(R.string.member_terms_short) to "https://www.legal-docs.example/VIPservice.html",
            context.getString(R.string.member_privacy_short) to "https://www.legal-docs.example/privacyPolicy.html",
            "《彩姬隐私政策》" to "https://www.legal-docs.example/privacyPolicy.html",
            "《彩姬隐私策略》" to "https://www.legal-docs.example/privacyPolicy.html",
            "《彩姬用户服务协议》" to "https://www.legal-docs.example/userAgreement.html",
            "《儿童个人信息保护规则》" to "https://www.legal-docs.example/privacyChild.html",
            "《儿童个人信息保护规格》" to "https://www.legal-docs.example/privacyChild.html",
            "《彩姬会员服务协议》" to "https://www.legal-docs.example/VIPservice.html",
            "《彩姬会员协议》" to "https://www.legal-docs.example/VIPservice.html",
        )
        // Longest titles first so that overlapping titles match the most specific one
        val pattern = links.keys
            .filter(String::isNotEmpty)
            .sortedByDescending { it.length }
            .joinToString("|") { Regex.escape(it) }
        // Empty keys were dropped because an empty alternative would match a zero-length span at
        // every position. The keys are escaped so that brackets and other symbols match literally.
        val regex = Regex(pattern)
        return buildAnnotatedString {
            append(text)
            // findAll scans left to right without overlap, and every match equals one key exactly,
            // so getValue cannot fail.
            regex.findAll(text).forEach { match ->
                val url = links.getValue(match.value)
                // The end index is exclusive, so a match covering indices 4..9 links the range
                // from 4 until 10.
                addLink(
                    LinkAnnotation.Clickable(
                        tag = url,
                        styles = styles,
                        linkInteractionListener = { open(context, url) },
                    ),
                    match.range.first,
                    match.range.last + 1,
                )
            }
        }
    }
}
