package androidx.databinding;

/**
 * The mapper DataBindingUtil loads, as the data-binding compiler writes it for the app: it merges
 * the app's own mapper (com.solvidor.timetocall.DataBinderMapperImpl, which also brings the
 * library's base adapters).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.solvidor.timetocall.DataBinderMapperImpl());
    }
}
