package ObvoLor.TextComponentFilters;

/**
 * Type of the key map field that EmailTextComponentFilter declares; the filters read keys through
 * the document filter of BaseTextComponentFilter, so it holds nothing.
 */
class PhoenixKeymapper {
}
