package androidx.databinding;

/**
 * The mapper DataBindingUtil loads: merges the app's mapper with those it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.evlavex.app.DataBinderMapperImpl());
  }
}
