/*
 * Turns a group's member names into a sorted and optionally filtered list of GroupParticipant.
 * Each extension's contact comes from ContactLookup and its role from GroupData, and the entry
 * whose extension equals the current one is marked as the local user. The list is built on the
 * first getParticipants call and then cached. refresh rebuilds it into the same list object, so
 * getParticipants must have run before refresh is called.
 */
package com.solvidor.timetocall.messaging.groups;

import androidx.recyclerview.widget.RecyclerView;

import com.solvidor.messaging.GroupData;

import lookup.ContactLookup;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class GroupParticipantList {

    private final GroupData groupData;
    private final Comparator<? super GroupParticipant> comparator;
    /**
     * When null, every member is kept.
     */
    private final Predicate<? super GroupParticipant> filter;
    private final String currentExtension;

    private List<GroupParticipant> cachedList;

    public GroupParticipantList(String currentExtension, GroupData groupData, Comparator<? super GroupParticipant> comparator, Predicate<? super GroupParticipant> filter) {
        this.comparator = comparator;
        this.filter = filter;
        this.groupData = groupData;
        this.currentExtension = currentExtension;
    }

    public GroupParticipantList(String currentExtension, GroupData groupData, Comparator<? super GroupParticipant> comparator) {
        this(currentExtension, groupData, comparator, null);
    }

    /**
     * Filtering runs after contact and role lookup, so the predicate can test both; sorting is
     * applied last, to the filtered stream only.
     */
    private List<GroupParticipant> buildList() {
        Stream<GroupParticipant> stream = Arrays.stream(groupData.getMemberNames())
                .map(this::toParticipant);
        if (filter != null) {
            stream = stream.filter(filter);
        }
        return stream.sorted(comparator)
                .collect(Collectors.toList());
    }

    /**
     * isYou is set from equals here, so it is always a non-null Boolean on this path.
     */
    private GroupParticipant toParticipant(String extension) {
        return GroupParticipant.builder()
                .setExtension(extension)
                .setContact(ContactLookup.getInstance().getContact(extension))
                .setIsYou(extension.equals(currentExtension))
                .setRole(groupData.getRoleOf(extension))
                .build();
    }

    public List<GroupParticipant> getParticipants() {
        if (cachedList == null) {
            cachedList = buildList();
        }
        return cachedList;
    }

    /**
     * Clears and refills the list in place instead of replacing it, so anything holding the list
     * returned by getParticipants sees the new rows once the adapter is notified.
     */
    public void refresh(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        cachedList.clear();
        cachedList.addAll(buildList());
        adapter.notifyDataSetChanged();
    }
}
