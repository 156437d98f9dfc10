/*
 * Builds the lists of groups and members that a contact view displays, choosing a source by an
 * integer group type code. Friend, department and city data are copied out of the shared static
 * lists in GloableParams into new EMGroup, GroupNode, Member or UserAdminNode objects. Party,
 * crowd, class and group lookups search the cached EMGroup lists there (MyPartys, MyCrowds,
 * MyClasss, MyGroups) by id. Other codes are handed to file-reading helpers such as UserDataFile,
 * GroupListLoader, ClassCrowdMemberReader and UserFileReader. The GloableParams lists need to be
 * filled before these methods are called, since each one reads them directly.
 */
package com.valvira.panqq.main;

import com.valvira.panqq.ClassCrowdMemberReader;
import com.valvira.panqq.UserDataFile;
import com.valvira.panqq.UserFileReader;
import com.valvira.panqq.GroupListLoader;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.Depart;
import com.valvira.panqq.list.bean.DepartMent;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.list.bean.Friend;
import com.valvira.panqq.list.bean.FriendType;
import com.valvira.panqq.list.bean.GroupNode;
import com.valvira.panqq.list.bean.Member;
import com.valvira.panqq.list.bean.UserAdminNode;

import java.util.ArrayList;
import java.util.List;

// Group type codes: 2 friends, 5 departments, 6 parties, 7 crowds, 8 classes, 9 groups, 11 cities
public class EMGroupManager {
	/**
	 * Single shared manager, created on the first getInstance call; the class holds no other
	 * state, so every result comes from GloableParams or the file readers.
	 */
	private static EMGroupManager instance;
	
	private EMGroupManager(){
	}
	
	/**
	 * Creates the instance on first use and returns that same object on later calls; the
	 * constructor is private, so this is the only way to obtain one.
	 */
	public static EMGroupManager getInstance(){
		if(instance == null){
			instance = new EMGroupManager();
		}
		return instance;
	}
	
	/**
	 * Turns each FriendType into an EMGroup in list order, so an empty FriendTypes list yields an
	 * empty result rather than null.
	 */
	public List<EMGroup> makeFriendGroup(int grouptype){
		List<FriendType> types = GloableParams.FriendTypes;
		List<EMGroup> groups = new ArrayList<EMGroup>();
		
		for(int i=0;i<types.size();i++){
			EMGroup group= new EMGroup();
			// The type id is reused as id, type, power and sort index alike, so a FriendType with
			// typeId 3 becomes an EMGroup whose Id, type, mypower and index are all 3.
			group.Id = types.get(i).typeId;
			group.type = types.get(i).typeId;
			group.nickname = types.get(i).typename;
			group.mypower = types.get(i).typeId;
			group.index = types.get(i).typeId;
			group.imageid = 8;
			groups.add(group);
		}
		return groups;
	}
	
	/**
	 * Copies every Friend into a Member with the same user id, type, name, image, head and index,
	 * keeping the order of GloableParams.Friends.
	 */
	public List<Member> makeFriendMember(int grouptype){
		List<Friend> types = GloableParams.Friends;  
		List<Member> groups = new ArrayList<Member>();
		for(int i=0;i<types.size();i++){
			int type = types.get(i).type;
			Friend parent = types.get(i);
			Member group= new Member();
			group.userId = parent.userId;
			group.type = parent.type;
			group.nickname = parent.getName();
			group.imageid = parent.imageid;
			group.userhead = parent.userhead;
			group.index = parent.index;
			groups.add(group);
		}
		return groups;
	}
	
	/**
	 * Mirrors each Depart as an EMGroup; the department level becomes mypower and the Depart index
	 * is kept for ordering. Unlike the friend groups, no imageid is set here.
	 */
	public List<EMGroup> makeDepartGroup(int grouptype){
		List<Depart> types = GloableParams.Departs;  
		
		List<EMGroup> groups = new ArrayList<EMGroup>();
		
		for(int i=0;i<types.size();i++){
			EMGroup group= new EMGroup();
			group.Id = types.get(i).getId();
			group.type = types.get(i).getType();
			group.nickname = types.get(i).getName();
			group.mypower = types.get(i).level;
			group.index = types.get(i).index;

			groups.add(group);
		}
		return groups;
	}
	
	/**
	 * Builds tree nodes for departments instead of EMGroups; the same Depart fields land in
	 * differently named GroupNode fields, and each node gets image 5.
	 */
	public List<GroupNode> makeDepartGroupNodes(int grouptype){
		List<Depart> types = GloableParams.Departs;  
		
		List<GroupNode> groups = new ArrayList<GroupNode>();
		
		for(int i=0;i<types.size();i++){
			GroupNode group= new GroupNode();
			group.classId = types.get(i).getId();
			// keyword receives the department type and address receives its level, so readers of
			// these nodes must interpret those fields that way.
			group.keyword = types.get(i).getType();
			group.classname = types.get(i).getName();
			group.address = types.get(i).level;
			group.imageid = 5;

			groups.add(group);
		}
		return groups;
	}
	
	/**
	 * Selects department mates for a filter value: 0 keeps everyone, otherwise a mate is kept when
	 * its type equals the filter directly or when the Depart whose Id equals the mate's type has a
	 * type equal to the filter.
	 */
	public List<Member> makeDepartMember(int grouptype){
		List<Depart> types = GloableParams.Departs;  
		List<DepartMent> mates = GloableParams.DepartMents;
		List<Member> groups = new ArrayList<Member>();
		
		for(int i=0;i<mates.size();i++){
			int type = mates.get(i).type;
			// Example: with filter 4, a mate of type 12 fails the direct test, then Depart Id 12
			// is found; if that Depart's type is 4 the mate is kept, otherwise it is dropped. A
			// mate whose type matches no Depart Id is also dropped.
			if(grouptype!=0&&type!=grouptype){
			boolean allow = false;
			for(int j=0;j<types.size();j++){
				if(types.get(j).Id==type){
				  if(types.get(j).type==grouptype){
					allow=true;
				  }
				  // Only the first Depart with a matching Id is consulted; the break stops the
				  // scan whether or not it allowed the mate.
				  break;
				}
			}
			if(!allow){
				continue;
			}
			}
			DepartMent parent = mates.get(i);
			Member group= new Member();
			group.userId = parent.getId();
			group.type = parent.getType();
			group.nickname = parent.getName();
			group.imageid = parent.getImage();
			group.userhead = parent.userhead;
			group.index = parent.getIndex();
			// Power is set through setPower from the mate's own power, which the friend path does
			// not carry over.
			group.setPower(parent.getPower());
			groups.add(group);
		}
		return groups;
	}
	
	/**
	 * Same as makeDepartGroup but reads the city list, so cities appear as EMGroups built from
	 * Depart records.
	 */
	public List<EMGroup> makeCityGroup(int grouptype){
		List<Depart> types = GloableParams.Citys;  
		
		List<EMGroup> groups = new ArrayList<EMGroup>();
		
		for(int i=0;i<types.size();i++){
			EMGroup group= new EMGroup();
			group.Id = types.get(i).getId();
			group.type = types.get(i).getType();
			group.nickname = types.get(i).getName();
			group.mypower = types.get(i).level;
			group.index = types.get(i).index;

			groups.add(group);
		}
		return groups;
	}
	
	
	/**
	 * Applies the department filter rule to CityMates against Citys, producing Members the same
	 * way as makeDepartMember.
	 */
	public List<Member> makeCityMember(int grouptype){
		List<Depart> types = GloableParams.Citys;  
		List<DepartMent> mates = GloableParams.CityMates;
		List<Member> groups = new ArrayList<Member>();
		
		for(int i=0;i<mates.size();i++){
			int type = mates.get(i).type;
			if(grouptype!=0&&type!=grouptype){
			boolean allow = false;
			for(int j=0;j<types.size();j++){
				if(types.get(j).Id==type){
				  if(types.get(j).type==grouptype){
					allow=true;
				  }
				  break;
				}
			}
			if(!allow){
				continue;
			}
			}
			DepartMent parent = mates.get(i);
			Member group= new Member();
			group.userId = parent.getId();
			group.type = parent.getType();
			group.nickname = parent.getName();
			group.imageid = parent.getImage();
			group.userhead = parent.userhead;
			group.index = parent.getIndex();
			group.setPower(parent.getPower());
			groups.add(group);
		}
		return groups;
	}

	public void loadAllGroups() {
		
	}
	
	/**
	 * Dispatches on the type code: friends and departments are built from memory with no filter,
	 * codes 7 and 8 both load from area.json through different GroupListLoader methods, and any
	 * other code is looked up by type.
	 */
	public List<EMGroup> loadMytype(int grouptype){
		if(grouptype == 2){
			return makeFriendGroup(0);
		}else if(grouptype == 5){
			return makeDepartGroup(0);
		}else if(grouptype == 7){
			return GroupListLoader.loadGroups(null,"area.json");
		}else if(grouptype == 8){
			return GroupListLoader.loadGroupsLegacy(null,"area.json");
		}else{
			return GroupListLoader.loadGroupsByType(grouptype);
		}
	}
	
	/**
	 * Returns group tree nodes only for codes 5, 6, 7, 8, 9 and 11, each passed unchanged to
	 * UserDataFile.loadGroupNodes; friends (2) and unknown codes give null, so callers must check
	 * for it.
	 */
	public List<GroupNode> loadGroup(int grouptype){
		if(grouptype == 2){
			return null;
		}else if(grouptype == 5){
			return UserDataFile.loadGroupNodes(5);
		}else if(grouptype == 11){
			return UserDataFile.loadGroupNodes(11);
		}else if(grouptype == 8){
			return UserDataFile.loadGroupNodes(8);
		}else if(grouptype == 7){
			return UserDataFile.loadGroupNodes(7);
		}else if(grouptype == 9){
			return UserDataFile.loadGroupNodes(9);
		}else if(grouptype == 6){
			return UserDataFile.loadGroupNodes(6);
		}else{
			return null;
		}
	}
	
	/**
	 * The group id is used as the filter for the in-memory builders, so id 0 returns all
	 * department mates. Code 8 reads crowd members while 7 and every other code read class
	 * members, all with the same literal file name.
	 */
	public List<Member> loadGroupMember(int groupid,int grouptype){
		if(grouptype == 2){
			return makeFriendMember(groupid);
		}else if(grouptype == 5){
			return makeDepartMember(groupid);
		}else if(grouptype == 8){
			return ClassCrowdMemberReader.findCrowdMembers("fileName",groupid);
		}else if(grouptype == 7){
			return ClassCrowdMemberReader.findClassMembers("fileName",groupid);
		}else{
			return ClassCrowdMemberReader.findClassMembers("fileName",groupid);
		}
	}
	
	/**
	 * Member lookup that differs from getGroupMembers in null handling: for parties and crowds a
	 * matching group's member list is returned even when it is null, whereas classes and groups
	 * with a null list stop the search as getGroupMembers does.
	 */
	public List<Member> getGroupMember1(int groupid,int grouptype){
		if(grouptype == 5){
			return makeDepartMember(groupid);
		}else if(grouptype == 6){
			for(int i=0;i<GloableParams.MyPartys.size();i++){
				EMGroup user = GloableParams.MyPartys.get(i);
				if(user.getId()==groupid){
					return user.getMembers();
				}
			}
			return null;
		}else if(grouptype == 7){
			for(int i=0;i<GloableParams.MyCrowds.size();i++){
				EMGroup user = GloableParams.MyCrowds.get(i);
				if(user.getId()==groupid){
					return user.getMembers();
				}
			}
			// Reached only when no cached crowd has this id; the file reader then supplies the
			// members.
			return ClassCrowdMemberReader.findClassMembers("fileName",groupid);
		}else if(grouptype == 8){
			for(int i=0;i<GloableParams.MyClasss.size();i++){
				EMGroup user = GloableParams.MyClasss.get(i);
				if(user.getId()==groupid){
					if(user.getMembers()!=null){
						return user.getMembers();
					}
					// A matching class with no members breaks out and falls back to the crowd
					// reader below instead of continuing the search.
					break;
				}
			}
			return ClassCrowdMemberReader.findCrowdMembers("fileName",groupid);
		}else if(grouptype == 9){
			for(int i=0;i<GloableParams.MyGroups.size();i++){
				EMGroup user = GloableParams.MyGroups.get(i);
				if(user.getId()==groupid){
					if(user.getMembers()!=null){
						return user.getMembers();
					}
					break;
				}
			}
			return null;
		}else if(grouptype == 2 || grouptype == 15){
			return makeFriendMember(groupid);
		}else if(grouptype == 11){
			return makeCityMember(groupid);
		}else{
			// Any unlisted code returns the first crowd's members, which requires MyCrowds to hold
			// at least one group; an empty list makes get(0) throw IndexOutOfBoundsException.
			return GloableParams.MyCrowds.get(0).getMembers();
		}
	}
	
	/**
	 * Friend (2 or 15), city and department codes build fresh lists with the id acting as the
	 * filter; party, crowd, class and group codes search the cached EMGroup lists for the first
	 * matching id.
	 */
	public List<Member> getGroupMembers(int groupid,int grouptype){
		if(grouptype == 2 || grouptype == 15){
			return makeFriendMember(groupid);
		}else if(grouptype == 11){
			return makeCityMember(groupid);
		}else if(grouptype == 5){
			return makeDepartMember(groupid);
		}else if(grouptype == 6){
			for(int i=0;i<GloableParams.MyPartys.size();i++){
				EMGroup user = GloableParams.MyPartys.get(i);
				if(user.getId()==groupid){
					if(user.getMembers()!=null){
						return user.getMembers();
					}
					// A matching party with a null member list stops the search and yields null,
					// the same result as no match.
					break;
				}
			}
			return null;
		}else if(grouptype == 7){
			for(int i=0;i<GloableParams.MyCrowds.size();i++){
				EMGroup user = GloableParams.MyCrowds.get(i);
				if(user.getId()==groupid){
					if(user.getMembers()!=null){
						return user.getMembers();
					}
					break;
				}
			}
			// Crowds with no cached members, or no cached crowd with this id, fall back to reading
			// class members from file.
			return ClassCrowdMemberReader.findClassMembers("fileName",groupid);
		}else if(grouptype == 8){
			for(int i=0;i<GloableParams.MyClasss.size();i++){
				EMGroup user = GloableParams.MyClasss.get(i);
				if(user.getId()==groupid){
					if(user.getMembers()!=null){
						return user.getMembers();
					}
					break;
				}
			}
			return ClassCrowdMemberReader.findCrowdMembers("fileName",groupid);
		}else if(grouptype == 9){
			for(int i=0;i<GloableParams.MyGroups.size();i++){
				EMGroup user = GloableParams.MyGroups.get(i);
				if(user.getId()==groupid){
					if(user.getMembers()!=null){
						return user.getMembers();
					}
					break;
				}
			}
			return null;
		}else{
			return GloableParams.MyCrowds.get(0).getMembers();
		}
	}
	
	/**
	 * Admin variant of loadGroupMember: friends and departments build UserAdminNodes in memory,
	 * code 8 uses readUserListAlt and all remaining codes, 11 and 7 included, go to readUserList.
	 */
	public List<UserAdminNode> loadAdminGroupMember(int groupid,int grouptype){
		if(grouptype == 2){
			return makeFriendAdminMember(groupid);
		}else if(grouptype == 5){
			return makeDepartAdminMember(groupid);
		}else if(grouptype == 11){
			return UserFileReader.readUserList("fileName",groupid);
		}else if(grouptype == 8){
			return UserFileReader.readUserListAlt("fileName",groupid);
		}else if(grouptype == 7){
			return UserFileReader.readUserList("fileName",groupid);
		}else{
			return UserFileReader.readUserList("fileName",groupid);
		}
	}

	public EMGroup getGroup(int groupID){
		return null;
	}
	
	public EMGroup getGroupFromServer( int groupID){
		return null;
	}

	/**
	 * Converts each Friend into a UserAdminNode, keeping list order.
	 */
	public List<UserAdminNode> makeFriendAdminMember(
			int grouptype) {
		List<Friend> types = GloableParams.Friends;  
		List<UserAdminNode> groups = new ArrayList<UserAdminNode>();
		for(int i=0;i<types.size();i++){
			int type = types.get(i).type;
			Friend parent = types.get(i);
			UserAdminNode group= new UserAdminNode();
			group.userId = parent.userId;
			group.username = parent.getName();
			group.imageid = parent.imageid;
			group.userhead = parent.userhead;
			// The friend's index, not a power value, is stored as power; the department and city
			// builders use getPower instead.
			group.power = parent.index;
			groups.add(group);
		}
		return groups;
	}

	/**
	 * Same filter rule as makeDepartMember, producing UserAdminNodes that keep id, name, image,
	 * head and power but no type or index.
	 */
	public List<UserAdminNode> makeDepartAdminMember(
			int grouptype) {
		List<Depart> types = GloableParams.Departs;  
		List<DepartMent> mates = GloableParams.DepartMents;
		List<UserAdminNode> groups = new ArrayList<UserAdminNode>();
		
		for(int i=0;i<mates.size();i++){
			int type = mates.get(i).type;
			if(grouptype!=0&&type!=grouptype){
			boolean allow = false;
			for(int j=0;j<types.size();j++){
				if(types.get(j).Id==type){
				  if(types.get(j).type==grouptype){
					allow=true;
				  }
				  break;
				}
			}
			if(!allow){
				continue;
			}
			}
			DepartMent parent = mates.get(i);
			UserAdminNode group= new UserAdminNode();
			group.userId = parent.getId();
			group.username = parent.getName();
			group.imageid = parent.getImage();
			group.userhead = parent.userhead;
			group.power = parent.getPower();
			groups.add(group);
		}
		return groups;
	}
	
	/**
	 * City version of makeDepartAdminMember, filtering CityMates against Citys with the same rule.
	 */
	public List<UserAdminNode> makeCityAdminMember(
			int grouptype) {
		List<Depart> types = GloableParams.Citys;  
		List<DepartMent> mates = GloableParams.CityMates;
		List<UserAdminNode> groups = new ArrayList<UserAdminNode>();
		
		for(int i=0;i<mates.size();i++){
			int type = mates.get(i).type;
			if(grouptype!=0&&type!=grouptype){
			boolean allow = false;
			for(int j=0;j<types.size();j++){
				if(types.get(j).Id==type){
				  if(types.get(j).type==grouptype){
					allow=true;
				  }
				  break;
				}
			}
			if(!allow){
				continue;
			}
			}
			DepartMent parent = mates.get(i);
			UserAdminNode group= new UserAdminNode();
			group.userId = parent.getId();
			group.username = parent.getName();
			group.imageid = parent.getImage();
			group.userhead = parent.userhead;
			group.power = parent.getPower();
			groups.add(group);
		}
		return groups;
	}
	public void acceptApplication(String from,String groupId){
	}
	/**
	 * Friends, departments and cities get freshly built lists; parties, groups, classes and crowds
	 * get a conversion of the cached group's members. A missing group, a null member list or an
	 * unknown code gives null.
	 */
	public List<UserAdminNode> getAdminGroupMembers(int groupid,int grouptype){
		if(grouptype == 2 || grouptype == 15){
			return makeFriendAdminMember(groupid);
		}else if(grouptype == 5){
			return makeDepartAdminMember(groupid);
		}else if(grouptype == 11){
			return makeCityAdminMember(groupid);
		}else if(grouptype == 6){
			EMGroup user = null;
					// user is reset to null after every non-matching entry, so after the loop it
					// holds a group only if the break fired; an empty MyPartys also leaves it
					// null.
					for(int i=0;i<GloableParams.MyPartys.size();i++){
						user = GloableParams.MyPartys.get(i);
						 if(user.getId()==groupid){
								break;
							}
					 user=null;
					}
					
					   if(user == null){
						return null;
					   }
					 if(user.getMembers()!=null){
						 return makeGroupAdminMember(user.getMembers());
					 }else{
						 return null;
					 }
			
			
		}else if(grouptype == 9){
			EMGroup user = null;
					for(int i=0;i<GloableParams.MyGroups.size();i++){
						user = GloableParams.MyGroups.get(i);
						 if(user.getId()==groupid){
								break;
							}
					 user=null;
					}
					
					   if(user == null){
						return null;
					   }
					 if(user.getMembers()!=null){
						 return makeGroupAdminMember(user.getMembers());
					 }else{
						 return null;
					 }
		}else if(grouptype == 8){
			EMGroup user = null;
					for(int i=0;i<GloableParams.MyClasss.size();i++){
						user = GloableParams.MyClasss.get(i);
						 if(user.getId()==groupid){
								break;
							}
					 user=null;
					}
					
					   if(user == null){
						return null;
					   }
					 if(user.getMembers()!=null){
						 return makeGroupAdminMember(user.getMembers());
					 }else{
						 return null;
					 }
		}else if(grouptype == 7){
			EMGroup user = null;
					for(int i=0;i<GloableParams.MyCrowds.size();i++){
						user = GloableParams.MyCrowds.get(i);
						 if(user.getId()==groupid){
								break;
							}
					 user=null;
					}
					
					   if(user == null){
						return null;
					   }
					 if(user.getMembers()!=null){
						 return makeGroupAdminMember(user.getMembers());
					 }else{
						 return null;
					 }
		}else{
			return null;
		}
	
	}
	/**
	 * Maps each Member to a UserAdminNode in order; a null list would throw NullPointerException
	 * at size(), and each caller here checks getMembers for null first.
	 */
	public List<UserAdminNode> makeGroupAdminMember(
			List<Member> group) {
		List<UserAdminNode> groups = new ArrayList<UserAdminNode>();
		
		for(int i=0;i<group.size();i++){
			Member parent = group.get(i);
			UserAdminNode group1= new UserAdminNode();
			group1.userId = parent.userId;
			group1.username = parent.getName();
			group1.imageid = parent.imageid;
			group1.userhead = parent.userhead;
			// As with friends, the member's index is stored as power.
			group1.power = parent.index;
			groups.add(group1);
		}
		return groups;
	}

	/**
	 * Finds a cached group by id for codes 9, 6, 8 and 7, returning the first entry with that id;
	 * other codes skip every search.
	 */
	public EMGroup getGroup(int groupid,int grouptype){
		if(grouptype == 9){
			for(int i=0;i<GloableParams.MyGroups.size();i++){
				EMGroup user = GloableParams.MyGroups.get(i);
				 if(user.getId()==groupid){
						return user;
					}
			   }
		}else if(grouptype == 6){
			for(int i=0;i<GloableParams.MyPartys.size();i++){
				EMGroup user = GloableParams.MyPartys.get(i);
				 if(user.getId()==groupid){
						return user;
					}
			   }
		}else if(grouptype == 8){
			for(int i=0;i<GloableParams.MyClasss.size();i++){
				EMGroup user = GloableParams.MyClasss.get(i);
				 if(user.getId()==groupid){
						return user;
					}
			   }
		}else if(grouptype == 7){
			for(int i=0;i<GloableParams.MyCrowds.size();i++){
				EMGroup user = GloableParams.MyCrowds.get(i);
				 if(user.getId()==groupid){
						return user;
					}
			   }
		}
		// Reached when the type has no cache or no entry matched the id.
		return null;
	}
}
