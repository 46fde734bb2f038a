package androidx.databinding;

/**
 * The mapper DataBindingUtil loads, in the shape the data-binding compiler writes it: it merges the
 * app's own mapper, com.solvidor.timetocall.DataBinderMapperImpl (which brings the library's base
 * adapters as its dependency).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.solvidor.timetocall.DataBinderMapperImpl());
  }
}
