/*
 * Describes content for Branch indexing: implementers must supply a canonical identifier, and
 * every other getter returns null unless it is overridden, so callers must handle null for each
 * optional field.
 */
package com.rennolix.util

import java.io.UnsupportedEncodingException
import java.util.ArrayList
import java.util.HashMap

// Content that can be indexed with Branch; everything but the identifier defaults to null
interface BranchIndexable {
  fun branchCanonicalIdentifier(): String

  fun branchTitle(): String? { return null }
  fun branchCanonicalURL(): String? { return null }
  fun branchImageURL(): String? { return null }
  fun branchContentDescription(): String? { return null }
  fun branchRennolixDeeplink(): String? { return null }
  fun branchPrice(): Double? { return null }
  fun branchType(): String? { return null }
  fun branchKeywords(): ArrayList<String>? { return null }

  /**
   * Declared so Java callers can catch encoding failures from implementations that build metadata.
   */
  @Throws(UnsupportedEncodingException::class)
  fun branchIndexableMetadata(): HashMap<String, String>? { return null }
}
