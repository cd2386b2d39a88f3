/*
 * Upgrades flow path data read from older streams. Each block runs only when the update step being
 * applied is that block's version and the stream predates it. Step 208 repoints or adds wind
 * profiles that flow paths reference but the model lacks. Step 210 moves legacy tags onto their
 * flow paths and records the affected objects. Step 214 recomputes each path's initial connection
 * type. The return value is true only when the 208 step changed a reference.
 */
package evdator.feature.flowpaths;

import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import thunderheadeng.util.Filters;
import thunderheadeng.util.IdentityHashSet;
import thunderheadeng.util.LinkedIdentityHashSet;
import thunderheadeng.util.Warning;
import thunderheadeng.util.WarningReport;

import evdator.Intl;
import evdator.data.IMerlinObj;
import evdator.data.EvdatorData;
import evdator.feature.tags.Tag;
import evdator.feature.windprofiles.WindProfile;
import evdator.feature.windprofiles.WindProfileRoot;
import evdator.io.IInputStreamFeatureHandler;
import evdator.io.EvdatorIO;
import evdator.io.EvdatorOIS;

public class FlowPathOISHandler implements IInputStreamFeatureHandler
{
	@Override
	public boolean applyVersionUpdates(
		int updateVersionNumber,
		int streamVersionNumber,
		EvdatorOIS.DecisionMaker responseHandler,
		EvdatorOIS.ChangeTracker changes,
		WarningReport warns,
		EvdatorData vd)
	{
		boolean modified = false;

		if (updateVersionNumber == EvdatorIO.Version.VER_208.num && streamVersionNumber < EvdatorIO.Version.VER_208.num)
		{
			WindProfileRoot wpRoot = vd.getComponentData("WindProfile.data");
			// Without a wind profile root there is nothing to repair, so the method returns with
			// no change.
			if (wpRoot == null)
				return false;

			// Identity-based and insertion-ordered, so an orphan profile shared by several paths
			// is added once, in first-seen order.
			Set<WindProfile> newProfiles = new LinkedIdentityHashSet<>();
			FlowPathRoot fproot = vd.getComponentData("flowpaths.data");
			for (FlowPath path : fproot.flatten(FlowPath.class))
			{
				WindProfile wp = path.get(FlowPath.WIND_PROFILE);
				if (wp == null)
					continue;

				if (wpRoot.containsDeep(wp))
					continue;

				modified = true;
				// An existing profile counts as a match if everything except its description
				// agrees.
				Optional<WindProfile> existingProfile = wpRoot.flatten(WindProfile.class).stream()
						.filter(existing -> existing.isMatch(wp, Filters.reject(WindProfile.DESC)))
						.findFirst();
				if (existingProfile.isPresent())
				{
					warns.addWarning(new Warning(
							String.format(Intl.intl("Flow Path, \"%1$s\", referenced a Wind Profile, \"%2$s\", that was not in the model."), path.getName(), wp.getName()),
							String.format(Intl.intl("Replaced the missing reference with existing Wind Profile, \"%s\"."), existingProfile.get().getName())));
					path.set(FlowPath.WIND_PROFILE, existingProfile.get());
				}
				else
				{
					warns.addWarning(new Warning(
							String.format(Intl.intl("Flow Path, \"%1$s\", referenced a Wind Profile, \"%2$s\", that was not in the model."), path.getName(), wp.getName()),
							Intl.intl("Added missing Wind Profile to the model.")));
					newProfiles.add(wp);
				}
			}

			// ensure no name collisions
			if (!newProfiles.isEmpty())
			{
				// Names of profiles already in the model; new profiles are renamed to avoid them.
				Set<String> usedNames = wpRoot.flatten(WindProfile.class).stream()
						.map(wp -> wp.getName())
						.collect(Collectors.toCollection(HashSet::new));
				for (WindProfile newProf : newProfiles)
				{
					String baseName = newProf.getName();
					int i = 1;
					String name = baseName;
					// If "Wind" is taken, the profile becomes "Wind_01", then "Wind_02" if that is
					// also taken.
					while (usedNames.contains(name))
						name = String.format("%s_%02d", baseName, i++);
					// Each chosen name is reserved, so two new profiles with the same base name
					// get different names.
					usedNames.add(name);
					if (!name.equals(baseName))
					{
						newProf.setName(name);
					}
				}
				wpRoot.addAll(newProfiles);
			}
		}

		if (updateVersionNumber == EvdatorIO.Version.VER_210.num && streamVersionNumber < EvdatorIO.Version.VER_210.num)
		{
			// move legacy tags onto the flow paths
			Set<IMerlinObj> convertedTags = new IdentityHashSet<>();
			Set<IMerlinObj> flowpathsWithTagRefs = new IdentityHashSet<>();

			FlowPathRoot fproot = vd.getComponentData("flowpaths.data");
			for (FlowPath fp : fproot.flatten(FlowPath.class))
			{
				Set<Tag> tags = fp.getLegacyTags();
				if (!tags.isEmpty())
				{
					convertedTags.addAll(tags);
					fp.setTags(tags);
					flowpathsWithTagRefs.add(fp);
				}
			}
			// report the converted tags and the flow paths referencing them as changed
			convertedTags.addAll(flowpathsWithTagRefs);
			// The changed objects are reported under the 210 version key.
			changes.changeObjs.put(EvdatorIO.Version.VER_210.num, convertedTags);
		}

		if (updateVersionNumber == EvdatorIO.Version.VER_214.num && streamVersionNumber < EvdatorIO.Version.VER_214.num)
		{

			FlowPathRoot fproot = vd.getComponentData("flowpaths.data");
			for (FlowPath fp : fproot.flatten(FlowPath.class))
			{
				fp.updateInitialConnectionType();
				// After the update, the connection type is either UnSet or agrees with the path's
				// exterior flag.
				assert Objects.equals(fp.getInitialConnType(), FlowPathInitConnection.UnSet)
						|| fp.getInitialConnType().isExterior() == fp.isExterior();
			}
		}

		return modified;
	}
}
