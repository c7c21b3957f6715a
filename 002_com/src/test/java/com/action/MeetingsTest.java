package com.action;

import static com.action.WebApp.createMeeting;
import static com.action.WebApp.mailsTo;
import static com.action.WebApp.meetings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MeetingsTest
{
	@BeforeAll
	static void start() throws Exception
	{
		WebApp.start();
	}

	@Test
	void meetingsPageOpens() throws Exception
	{
		assertTrue(meetings().contains("<h1>Meetings</h1>"));
	}

	@Test
	void myMeetingsListsAMeetingIMade() throws Exception
	{
		String key = createMeeting("Mine", "alice@mail.example", "mine.list@mail.example");
		assertTrue(meetings("method", "getMyMeetingsList", "apiTicket", "T-ALICE").contains("{\"meetingKey\":\"" + key + "\",\"topic\":\"Mine\""));
	}

	@Test
	void meetingsIAmInvitedToListsAMeetingOfAnotherUser() throws Exception
	{
		String key = createMeeting("For bob", "alice@mail.example", "bob@mail.example");
		assertTrue(meetings("method", "getInvitedMeetingsList", "apiTicket", "T-BOB").contains("{\"meetingKey\":\"" + key + "\""));
	}

	@Test
	void createMeetingMailsTheInvitationToPresenterAndParticipants() throws Exception
	{
		String refused = WebApp.createMeetingAnswer("T-NOBODY", "Refused", "presenter.refused@mail.example", "");
		assertTrue(refused.contains("\"error\""), refused);
		String key = createMeeting("Kick-off & Q=A", "presenter.create@mail.example", "one.create@mail.example,two.create@mail.example");
		assertTrue(meetings("method", "getMeetingDetails", "key", key).contains("\"topic\":\"Kick-off & Q=A\""));
		assertEquals("[]", WebApp.inTheClear().toString());
		assertTrue(mailsTo("presenter.refused@mail.example", 1).isEmpty());
		assertTrue(mailsTo("presenter.create@mail.example", 1).get(0).contains("/jsp/meetingview.jsp?key=" + key + "&amp;operation=start"));
		for (String participant : new String[] {"one.create@mail.example", "two.create@mail.example"})
		{
			String mail = mailsTo(participant, 1).get(0);
			assertTrue(mail.contains("Meeting Invite: Kick-off & Q=A |") && mail.contains("?key=" + key + "&amp;operation=join"), mail);
		}
	}

	@Test
	void editedMeetingMailsAnUpdateToTheInvitedAndAnInvitationToTheNew() throws Exception
	{
		String key = createMeeting("Old topic", "presenter.edit@mail.example", "kept.edit@mail.example");
		String answer = meetings("method", "editMeeting", "apiTicket", "T-ALICE", "meetingKey", key, "ttopic", "New topic & more",
				"ttime", "12/21/2026 11:00", "agenda", "Plans", "presenter", "presenter.edit@mail.example",
				"participants", "kept.edit@mail.example,new.edit@mail.example", "ct", "no", "timeZone", "GMT", "userName", "alice",
				"mailTime", "12/21/2026 11:00", "existingParticipants", "kept.edit@mail.example",
				"extPresenter", "presenter.edit@mail.example", "extTopic", "Old topic", "extTime", "12/20/2026 10:00");
		assertTrue(answer.contains("\"topic\":\"New topic & more\""), answer);
		List<String> kept = mailsTo("kept.edit@mail.example", 2);
		assertTrue(kept.toString().contains("Meeting Updated: Old topic created on 12/20/2026 10:00 - modified |"), kept.toString());
		List<String> added = mailsTo("new.edit@mail.example", 1);
		assertEquals(1, added.size());
		assertTrue(added.get(0).contains("Meeting Invite: New topic & more |"), added.get(0));
	}

	@Test
	void deleteMeetingRemovesIt() throws Exception
	{
		String key = createMeeting("Gone", "alice@mail.example", "");
		assertTrue(meetings("method", "deleteMeeting", "apiTicket", "T-ALICE", "kkey", key).contains("\"message\":\"Meeting Deleted\""));
		assertTrue(meetings("method", "getMeetingDetails", "key", key).contains("\"error\""));
	}

	@Test
	void recordingDownloadUrlIsTheMeetingsZipPath() throws Exception
	{
		String key = createMeeting("Recorded", "alice@mail.example", "");
		assertTrue(meetings("method", "getDownloadZipURL", "meetingKey", key).contains("\"zipPath\":\"http://meeting.stand-in/recordings/" + key + ".zip\""));
	}

	@Test
	void eMailIdOfAUserIsTheValueTheCodeSets() throws Exception
	{
		assertEquals("someone@mail.example", meetings("method", "getEMailId", "userId", "bob").trim());
	}

	@Test
	void meetingStatusOfANewMeetingIsScheduled() throws Exception
	{
		String key = createMeeting("Status", "alice@mail.example", "");
		assertTrue(meetings("method", "getMeetingStatus", "key", key).contains("\"status\":\"scheduled\""));
	}

	@Test
	void stoppedMeetingShowsStoppedInItsStatus() throws Exception
	{
		String key = createMeeting("Short", "alice@mail.example", "");
		assertTrue(meetings("method", "stopMeeting", "key", key).contains("\"status\":\"stopped\""));
		assertTrue(meetings("method", "getMeetingStatus", "key", key).contains("\"status\":\"stopped\""));
	}

	@Test
	void meetingDetailsGiveTopicAndParticipants() throws Exception
	{
		String key = createMeeting("Details", "alice@mail.example", "details@mail.example");
		String json = meetings("method", "getMeetingDetails", "key", key);
		assertTrue(json.contains("\"topic\":\"Details\"") && json.contains("\"participants\":[\"details@mail.example\"]"), json);
	}

	@Test
	void timeZoneIsReadFromTheOffsetUntilOneIsSet() throws Exception
	{
		assertTrue(meetings("method", "getTimezone", "apiTicket", "T-ALICE", "offsetHr", "5.5").contains("\"timeZone\":\"GMT+5.5\""));
	}

	@Test
	void timeZoneSetIsTheOneThenRead() throws Exception
	{
		assertTrue(meetings("method", "setTimezone", "apiTicket", "T-BOB", "timezone", "Europe/Paris").contains("\"timeZone\":\"Europe/Paris\""));
		assertTrue(meetings("method", "getTimezone", "apiTicket", "T-BOB", "offsetHr", "1").contains("\"timeZone\":\"Europe/Paris\""));
	}

	@Test
	void inviteMailsTheInvitationToTheInvitee() throws Exception
	{
		String key = createMeeting("Invite", "presenter.invite@mail.example", "");
		String answer = meetings("method", "inviteMeeting", "apiTicket", "T-ALICE", "emails", "guest.invite@mail.example", "topic", "Invite",
				"ttime", "12/20/2026 10:00", "agenda", "Plans", "userName", "alice", "timezone", "GMT", "key", key,
				"presenter", "presenter.invite@mail.example");
		assertTrue(answer.startsWith("{\"emails\":\"guest.invite@mail.example\",") && answer.contains("\"Participant Invited\""), answer);
		assertTrue(mailsTo("guest.invite@mail.example", 1).get(0).contains("Meeting Invite: Invite |"));
	}
}
